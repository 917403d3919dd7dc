/*
 * Runs the real launcher's game headless and checks what it saves to preferences under the user's
 * home folder. Each check reads the saved values back through a fresh launcher.
 */
package com.seltaza.birdybird;

import static com.seltaza.birdybird.Headless.*;
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Before;
import org.junit.Test;

public class DesktopLauncherTest {

    @Before
    public void forgetSavedSettings() {
        // Removes the saved preferences so that each test starts with no best score and unmuted.
        new File(System.getProperty("user.home"), ".prefs/com.seltaza.birdybird").delete();
    }

    private static BirdyGame startGame() {
        return start(new DesktopLauncher().game);
    }

    @Test
    public void deathSavesANewBestAndTheNextStartLoadsItWithItsTier() {
        BirdyGame game = startGame();
        tap(game);
        flyTo(game, 10);
        die(game);

        game = startGame();
        assertEquals(10, (int) get(game, "bestScore", Integer.class));
        assertEquals("bronze-passaro1.png", BirdyGameTest.birdFrame(game));
        tap(game);
        die(game);
        // A lower score in the next round leaves the saved best at 10.
        assertEquals(10, (int) get(startGame(), "bestScore", Integer.class));
    }

    @Test
    public void muteTapIsSavedAndTheNextStartBeginsMuted() {
        tap(startGame(), 660, 60);
        BirdyGame game = startGame();
        assertTrue(get(game, "muted", Boolean.class));
        tap(game, 660, 60);
        assertFalse(get(startGame(), "muted", Boolean.class));
    }

    @Test
    public void thirdPointLoadsAnAdAndTheAdButtonRevivesWithTheScoreKept() {
        DesktopLauncher launcher = new DesktopLauncher();
        BirdyGame game = start(launcher.game);
        tap(game);
        flyTo(game, 3);
        // Point 3 asks for a load, and the ad helper makes the ad ready at once.
        assertTrue(launcher.isRewardAdReady());
        flyTo(game, 5);
        die(game);
        tap(game, 360, 700);
        // The tap has used up the ad. Its reward runs on the next frame and revives the bird with
        // the score kept.
        assertFalse(launcher.isRewardAdReady());
        frames(game, 1);
        assertEquals(5, (int) get(game, "score", Integer.class));
        assertEquals(640f, game.position.y, 0f);
    }
}
