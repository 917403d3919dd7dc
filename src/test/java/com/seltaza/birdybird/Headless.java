/*
 * The game is always driven through frame, which first runs the runnables posted since the last
 * frame and then renders once with the chosen tap. As a result, rewards the ad helper posts land
 * one frame late. The static block sets the globals once per JVM, and the tap fields and posted
 * list are static, so all tests share them; start clears posted. Private game state is read by
 * reflection through get.
 */
package com.seltaza.birdybird;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import org.mockito.stubbing.Answer;

/** Runs a game without a display: the headless backend's files and audio, a mocked GL and a tap per frame. */
final class Headless {
    static final List<Runnable> posted = new ArrayList<>();
    private static boolean tapped;
    private static int tapX, tapY;

    static {
        // Loads the native libraries that libGDX classes need before any texture or buffer is
        // made.
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        Gdx.audio = new MockAudio();
        // stubOnly stops Mockito from recording calls, which keeps memory flat over thousands of
        // frames.
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        Answer<Void> success = call -> {
            int name = call.getArgument(1);
            // Writes 1 into the status slot for compile and link queries, so shader programs
            // report success; other queries leave the buffer untouched.
            if (name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS) ((IntBuffer) call.getArgument(2)).put(0, 1);
            return null;
        };
        doAnswer(success).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(success).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = mock(Graphics.class, withSettings().stubOnly());
        // Each frame advances by a fixed sixtieth of a second, so frame counts map directly to
        // game time.
        when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 60f);
        when(Gdx.graphics.getWidth()).thenReturn(720);
        when(Gdx.graphics.getHeight()).thenReturn(1280);
        Gdx.input = mock(Input.class, withSettings().stubOnly());
        // The answers read the current static values on each call, so these mocks serve every
        // frame.
        when(Gdx.input.justTouched()).thenAnswer(call -> tapped);
        when(Gdx.input.getX()).thenAnswer(call -> tapX);
        when(Gdx.input.getY()).thenAnswer(call -> tapY);
        Gdx.app = mock(Application.class, withSettings().stubOnly());
        doAnswer(call -> posted.add(call.getArgument(0))).when(Gdx.app).postRunnable(any());
    }

    /** Starts the game as a window does, its screen mapped one to one onto the 720x1280 world. */
    static BirdyGame start(BirdyGame game) {
        posted.clear();
        game.create();
        game.resize(720, 1280);
        return game;
    }

    /** One frame: runnables posted since the last one run first, as a backend runs them. */
    static void frame(BirdyGame game, boolean tap, int x, int y) {
        // Copied and cleared before running, so a runnable that posts again runs on the following
        // frame.
        List<Runnable> due = new ArrayList<>(posted);
        posted.clear();
        due.forEach(Runnable::run);
        tapped = tap;
        tapX = x;
        tapY = y;
        game.render();
    }

    static void frames(BirdyGame game, int count) {
        for (int i = 0; i < count; i++) frame(game, false, 0, 0);
    }

    /** A tap in screen coordinates (y down), away from the mute icon and the ad button by default. */
    static void tap(BirdyGame game, int x, int y) {
        frame(game, true, x, y);
    }

    static void tap(BirdyGame game) {
        tap(game, 360, 300);
    }

    /** Holds the bird still in the middle of the gap it is in or comes to next, until the score is reached. */
    static void flyTo(BirdyGame game, int score) {
        for (int i = 0; get(game, "score", Integer.class) < score; i++) {
            // Gives up after a minute of game time or on death, so a missed gap fails the test
            // instead of looping forever.
            if (i > 60 * 60 || get(game, "state", Integer.class) == 2) throw new AssertionError("score " + score + " not reached");
            float[] pipeX = get(game, "pipeX", float[].class), offsets = get(game, "pipeOffsets", float[].class);
            int next = -1;
            for (int p = 0; p < pipeX.length; p++) {
                if (pipeX[p] + 130 > 110 && (next < 0 || pipeX[p] < pipeX[next])) next = p;
            }
            game.position.y = 640 + offsets[next] - 30;
            // Zeroed each frame, so gravity moves the bird for only one frame before it is placed
            // again.
            game.velocity.y = 0;
            frame(game, false, 0, 0);
        }
    }

    /** Stops tapping until the bird has died and lies on the ground, then shows one game-over frame. */
    static void die(BirdyGame game) {
        // Loops until state 2 with the bird at or below 200, and fails after 20 seconds of frames.
        // The extra frame after it draws the game-over screen.
        for (int i = 0; get(game, "state", Integer.class) != 2 || game.position.y > 200; i++) {
            if (i > 60 * 20) throw new AssertionError("the bird did not die");
            frame(game, false, 0, 0);
        }
        frames(game, 1);
    }

    static <T> T get(Object owner, String name, Class<T> type) {
        try {
            // Looks only at fields declared by the owner's own class, not its superclasses. The
            // value is cast to the given type, so ints and booleans must be asked for boxed.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return type.cast(field.get(owner));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
