/*
 * Drives the game frame by frame through Headless, with a Recorder as its platform. Each test
 * checks the bird's position and velocity, private fields read by reflection, and the calls the
 * game made on the platform. JUnit makes a new instance for each test, so every test gets a fresh
 * Recorder.
 */
package com.seltaza.birdybird;

import static com.seltaza.birdybird.Headless.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class BirdyGameTest {

    /** The platform side, recorded. */
    static class Recorder implements PlatformBridge {
        final List<String> messages = new ArrayList<>();
        final List<Integer> scores = new ArrayList<>();
        final List<Boolean> mutes = new ArrayList<>();
        /**
         * What isRewardAdReady returns; tests set it to steer whether the game asks for an ad
         * load.
         */
        boolean adReady;

        @Override public void isMute(boolean muted) { mutes.add(muted); }
        @Override public void postMessage(String message) { messages.add(message); }
        @Override public void currentScore(int score) { scores.add(score); }
        @Override public boolean isRewardAdReady() { return adReady; }

        long count(String message) { return messages.stream().filter(message::equals).count(); }
    }

    private final Recorder platform = new Recorder();

    private BirdyGame newGame(int bestScore) {
        // Starts unmuted with an interval of 3, the value the launcher also passes.
        return start(new BirdyGame(platform, bestScore, false, 3));
    }

    /**
     * Name of the image file behind the first bird frame; its prefix shows the crown tier.
     */
    static String birdFrame(BirdyGame game) {
        Texture frame = get(game, "birdFrames", Texture[].class)[0];
        return ((FileTextureData) frame.getTextureData()).getFileHandle().name();
    }

    @Test
    public void tapOnStartScreenStartsTheRound() {
        BirdyGame game = newGame(0);
        frames(game, 30);
        // Before the first tap, the bird stays at the start height of 640 and nothing is posted.
        assertEquals(640f, game.position.y, 0f);
        assertTrue(platform.messages.isEmpty());

        tap(game);
        frames(game, 5);
        assertEquals(List.of("GAME_STARTED"), platform.messages);
        assertTrue(game.position.y > 640f);
    }

    @Test
    public void birdFallsUnderGravityAndTapClimbsButNotNearTheTop() {
        BirdyGame game = newGame(0);
        tap(game);
        frames(game, 30);
        float y = game.position.y;
        frames(game, 5);
        assertTrue(game.velocity.y < 0 && game.position.y < y);

        tap(game);
        assertEquals(57f, game.velocity.y, 0.01f);
        y = game.position.y;
        frames(game, 3);
        assertTrue(game.position.y > y);

        // Placed near the top with no speed, a tap gives only a small downward velocity instead of
        // the full climb.
        game.position.y = 1255f;
        game.velocity.y = 0f;
        tap(game);
        assertEquals(-3f, game.velocity.y, 0.01f);
    }

    @Test
    public void birdLeftToFallDiesOnTheGroundAndReportsTheScore() {
        BirdyGame game = newGame(0);
        tap(game);
        frames(game, 70);
        // State 2 is what die waits for, and the bird rests at 200, the same ground height die
        // checks.
        assertEquals(2, (int) get(game, "state", Integer.class));
        assertEquals(200f, game.position.y, 0f);
        assertEquals(List.of(0), platform.scores);
    }

    @Test
    public void pipeScoresOnceAndEveryThirdPointAsksForAnAdWhileNoneIsReady() {
        BirdyGame game = newGame(0);
        tap(game);
        flyTo(game, 1);
        frames(game, 10);
        assertEquals(1, (int) get(game, "score", Integer.class));
        // One point is below the interval of 3, so no load is asked for yet.
        assertEquals(0, platform.count("LOAD_REWARDED_AD"));

        flyTo(game, 6);
        // Points 3 and 6 each ask for a load while none is ready, which gives two.
        assertEquals(2, platform.count("LOAD_REWARDED_AD"));

        platform.adReady = true;
        flyTo(game, 9);
        assertEquals(2, platform.count("LOAD_REWARDED_AD"));
    }

    @Test
    public void pipeHitEndsTheRoundAndReportsTheScoreOnce() {
        BirdyGame game = newGame(0);
        tap(game);
        flyTo(game, 2);
        while (get(game, "state", Integer.class) == 1) tap(game);
        die(game);
        frames(game, 30);
        // The fall to the ground after the hit must not report the score a second time.
        assertEquals(List.of(2), platform.scores);
        assertEquals(200f, game.position.y, 0f);
    }

    @Test
    public void gameOverTapsAskForRatingEveryThirdRoundAndRestartAtTheStartingPace() {
        BirdyGame game = newGame(0);
        tap(game);
        flyTo(game, 3);
        die(game);
        // With no ad ready, taps at the ad button spot show no ad. The first tap asks for no
        // rating, and the second tap resets the round to its starting pace.
        tap(game, 360, 700);
        assertEquals(0, platform.count("RATE_OR_AD"));
        tap(game, 360, 700);
        assertEquals(0, platform.count("SHOW_REWARDED_AD"));
        assertEquals(0, (int) get(game, "score", Integer.class));
        assertEquals(300f, get(game, "pipeGap", Float.class), 0f);
        assertEquals(350, (int) get(game, "scrollSpeed", Integer.class));
        assertEquals(100f, game.position.x, 0f);
        assertEquals(640f, game.position.y, 0f);

        // The next game-over tap asks for a rating once, and the tap after it does not ask again.
        tap(game);
        die(game);
        tap(game);
        assertEquals(1, platform.count("RATE_OR_AD"));
        tap(game);
        assertEquals(1, platform.count("RATE_OR_AD"));
    }

    @Test
    public void newBestOfTenEarnsTheBronzeCrownAndASavedBestLoadsItsTier() {
        BirdyGame game = newGame(0);
        tap(game);
        flyTo(game, 10);
        // Reaching 10 names the bronze crown during the round, but the bird keeps its plain frame
        // until the round ends.
        assertEquals("bronze", get(game, "crownName", String.class));
        assertEquals("passaro1.png", birdFrame(game));
        die(game);
        assertTrue(get(game, "hasCrown", Boolean.class));
        assertEquals("bronze-passaro1.png", birdFrame(game));

        // A saved best of 25 starts the game with the silver frame.
        assertEquals("silver-passaro1.png", birdFrame(newGame(25)));
    }

    @Test
    public void muteIconTogglesMuteWithoutStartingTheRound() {
        BirdyGame game = newGame(0);
        // Taps on the top-right mute icon toggle mute without starting the round or posting a
        // message.
        tap(game, 660, 60);
        tap(game, 660, 60);
        frames(game, 5);
        assertEquals(List.of(true, false), platform.mutes);
        assertTrue(platform.messages.isEmpty());
        assertEquals(640f, game.position.y, 0f);
    }

    @Test
    public void adButtonShowsTheRewardedAdAndTheRewardRevivesWithTheScoreKept() {
        platform.adReady = true;
        BirdyGame game = newGame(0);
        tap(game);
        flyTo(game, 5);
        die(game);
        tap(game, 360, 700);
        assertEquals(1, platform.count("SHOW_REWARDED_AD"));

        // Called directly here; after one frame, the score must still be 5 and the bird back at
        // its start spot.
        game.rewardAdWatched();
        frames(game, 1);
        assertEquals(5, (int) get(game, "score", Integer.class));
        assertEquals(100f, game.position.x, 0f);
        assertEquals(640f, game.position.y, 0f);
        tap(game);
        frames(game, 5);
        assertTrue(game.position.y > 640f);
    }
}
