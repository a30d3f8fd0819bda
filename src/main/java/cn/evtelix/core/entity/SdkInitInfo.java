package cn.evtelix.core.entity;

/**
 * What the host tells the core at init: the screen orientation and where the float ball docks
 * (0 left top, 1 right top, 2 left bottom, 3 right bottom, 4 left middle, 5 right middle).
 */
public class SdkInitInfo {

    private boolean landscape;
    private int floatPosition;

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
