/*
 * One no-argument method, so the exit carries no data.
 */
package com.belvenor.jqgamesdk.result;

/**
 * Told when the player confirms leaving the game.
 */
public interface OnExitListener {

    void onExit();
}
