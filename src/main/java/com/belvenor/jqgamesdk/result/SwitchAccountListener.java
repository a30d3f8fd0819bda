/*
 * A no-argument callback that tells the game only that logout happened.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Told when an account switch or logout the game asked for has logged the player out.
 */
public interface SwitchAccountListener {

    void onLogout();
}
