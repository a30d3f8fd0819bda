package cn.evtelix.jobs;

import static org.junit.Assert.assertTrue;

import com.belvenor.jqgamesdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evtelix.gamesdk.SdkTestEnv;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

    @Test
    public void initThenRegister() {
        ExampleGameActivity game = SdkTestEnv.initGame();
        assertTrue(ExampleGameActivity.callbacks.get(0).startsWith("init onSuccess"));
        assertTrue(SdkTestEnv.registerNewPlayer(game).startsWith("login onSuccess"));
    }
}
