/*
 * A no-argument callback that tells the game nothing beyond the switch itself.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Told when the player switched account from the float ball's center.
 */
public interface SwitchAccountForFloatBallListener {

    void onSwitchAccount();
}
