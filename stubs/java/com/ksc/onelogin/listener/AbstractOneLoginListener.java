package com.ksc.onelogin.listener;

import org.json.JSONObject;

/**
 * Stand-in for the OneLogin SDK's AbstractOneLoginListener: receives the token request's result.
 */
public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);
}
