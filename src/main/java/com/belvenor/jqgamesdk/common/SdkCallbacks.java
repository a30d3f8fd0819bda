/*
 * A single static IResult, built at class load and shared by every init run, that keeps no state
 * of its own and reads the activity from InitCallbacks only at the moment a success arrives.
 */
package com.belvenor.jqgamesdk.common;

import com.belvenor.jqgamesdk.fusion.FusionSdk;
import com.belvenor.jqgamesdk.result.IResult;

/**
 * Where the jq layer's own steps report. initCallbacks takes InitActivity's result: success goes
 * on to the fuse init (FusionSdk.init, whose channel result reaches InitCallbacks.onInitSuccess
 * or onInitFail); failure ends init with JqGame's init IResult.onFail.
 */
public class SdkCallbacks {

    public static IResult<String> initCallbacks = new IResult<String>() {
        @Override
        public void onSuccess(String result) {
            // The success string is ignored, and InitCallbacks.activity is read here when success
            // arrives, not when this object was built, so it must be set by then.
            FusionSdk.getInstance().init(InitCallbacks.activity);
        }

        @Override
        public void onFail(String msg) {
            InitCallbacks.onInitFail(msg);
        }
    };
}
