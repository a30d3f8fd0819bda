package cn.evtelix.core.ui.floating;

import android.widget.ImageView;

/**
 * What the float ball (FloatingWindow) asks of its owner.
 */
public interface FloatingWindowCallback {

    /** The ball was tapped (not dragged): open the float center. */
    void onExpandMenu(boolean expanded);

    /** Draw the ball; isLeft: it docks on the left edge; hidden: half hidden at the edge. */
    void onUpdateBallView(ImageView ballView, boolean isLeft, boolean hidden);
}
