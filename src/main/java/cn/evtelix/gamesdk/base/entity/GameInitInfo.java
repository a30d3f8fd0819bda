/*
 * A plain bean for the game's init settings; when unset, landscape reads false and floatPosition
 * reads 0.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * The game's init settings.
 */
public class GameInitInfo {

    private boolean landscape;
    /** Where the float ball docks. */
    private int floatPosition;

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(int floatPosition) {
        this.floatPosition = floatPosition;
    }
}
