/*
 * Plays the host game activity, passing each lifecycle call to JqGame after the super call, and
 * calling init last in onCreate once the switch-account listeners are set. Every SDK callback,
 * whether from these listeners or from an IResult made by printing, goes through print. print adds
 * the line to the static callbacks list, which tests poll with awaitCallback and clear before each
 * run.
 */
package com.belvenor.jqgamesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.SwitchAccountForFloatBallListener;
import com.belvenor.jqgamesdk.result.SwitchAccountListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as a game writes it: forwards its lifecycle to JqGame, calls JqGame.init, and
 * prints each callback it gets (also kept in {@link #callbacks}).
 */
public class ExampleGameActivity extends Activity {

    /**
     * Static and never cleared here, so it collects lines across activities and runs until a test
     * clears it.
     */
    public static final List<String> callbacks = new ArrayList<>();

    public static void print(String line) {
        callbacks.add(line);
        System.out.println("[example] " + line);
    }

    /**
     * Each line is the call name, the outcome and then either the result's string form or the
     * failure message, for example "login onFail 登录失败". awaitCallback matches on that leading call
     * name.
     */
    public static <T> IResult<T> printing(final String call) {
        return new IResult<T>() {
            @Override
            public void onSuccess(T result) {
                print(call + " onSuccess " + result);
            }

            @Override
            public void onFail(String msg) {
                print(call + " onFail " + msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JqGame.onCreate(this);
        JqGame.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                print("switchAccount onLogout");
            }
        });
        JqGame.setSwitchAccountForFloatBallListener(new SwitchAccountForFloatBallListener() {
            @Override
            public void onSwitchAccount() {
                print("floatBall onSwitchAccount");
            }
        });
        // init goes last, so the listeners are already registered when the SDK starts its init
        // flow.
        JqGame.init(this, ExampleGameActivity.<String>printing("init"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        JqGame.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JqGame.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JqGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JqGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JqGame.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JqGame.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JqGame.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JqGame.onActivityResult(this, requestCode, resultCode, data);
    }
}
