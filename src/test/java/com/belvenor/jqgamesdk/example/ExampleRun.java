package com.belvenor.jqgamesdk.example;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evtelix.gamesdk.SdkTestEnv;
import cn.evtelix.gamesdk.WelcomeActivity;

/**
 * The example run (README): the stand-in server up, the host starts JqApplication and launches
 * WelcomeActivity, the splash hands over to the example game, and the game's calls run through
 * the SDK; each callback the game gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        SdkTestEnv.start();
        ExampleGameActivity.callbacks.clear();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        ExampleGameActivity game = SdkTestEnv.awaitStarted(ExampleGameActivity.class);
        SdkTestEnv.finishInit();
        SdkTestEnv.registerNewPlayer(game);
        assertEquals(2, ExampleGameActivity.callbacks.size());
    }
}
