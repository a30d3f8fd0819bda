/*
 * Checks that a fuse init with buoy show set to 0 keeps the float ball hidden after a login; it
 * needs a JVM of its own because the SDK initializes once per process.
 */
package cn.evtelix.gamesdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvenor.jqgamesdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.ui.floating.FloatingWindow;

/** The float ball stays off when the fuse init's buoy_cfg hides it (an init of its own: its own JVM). */
@RunWith(RobolectricTestRunner.class)
public class RolesExitSwitchBuoyTest {

    @Test
    public void buoyConfigHidesTheBall() {
        SdkTestEnv.start().fuse.setBuoyShow(0);
        ExampleGameActivity game = SdkTestEnv.initGame();
        SdkTestEnv.registerNewPlayer(game);
        assertTrue(EvtelixSdkImpl.isLoginSuccess);
        // The ball would normally show when the game is resumed with a player logged in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        FloatingWindow ball = FloatingCenterManager.getInstance(game).getFloatingWindow();
        // Passes whether the window was never made or exists with its face hidden.
        assertFalse(ball != null && ball.getChildAt(0).isShown());
    }
}
