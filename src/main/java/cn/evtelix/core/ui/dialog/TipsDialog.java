/*
 * Subclasses the SDK's TipsDialog without adding anything, so the core can create it under its own
 * name; the constructor passes every argument straight through.
 */
package cn.evtelix.core.ui.dialog;

import android.content.Context;

/**
 * The core's name for the SDK's prompt dialog: the same dialog as
 * {@link cn.evtelix.gamesdk.fuse.ui.TipsDialog} (layout hl_dialog_tips).
 */
public class TipsDialog extends cn.evtelix.gamesdk.fuse.ui.TipsDialog {

    public TipsDialog(Context context, boolean cancelable, boolean showRight) {
        super(context, cancelable, showRight);
    }
}
