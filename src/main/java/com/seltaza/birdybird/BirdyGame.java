/*
 * Runs a tap-to-fly side-scroller on libGDX, driven by one int state: 0 waits for the first tap, 1
 * is flight and 2 is death. Each render call reads one tap, scrolls pipes and ground, draws the
 * frame, tests collisions and scoring, then animates the death fall. The bird keeps a fixed x
 * during play while four pipe pairs move left and are recycled, so difficulty comes from a
 * shrinking gap and rising scroll speed. Ads, mute changes and score reports go to the
 * PlatformBridge, and the host calls rewardAdWatched to revive the bird. create must run before
 * render, because it builds the textures, camera, viewport and pipe layout that every other method
 * reads.
 */
package com.seltaza.birdybird;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Random;

public class BirdyGame extends ApplicationAdapter {
    
    /**
     * Host-side hooks: it receives mute changes, score reports and string messages such as
     * SHOW_REWARDED_AD, and answers whether a rewarded ad is loaded.
     */
    private final PlatformBridge platform;
    /**
     * Size of the pipe pool; every pipe array and rectangle array is sized from it, and pipes are
     * recycled rather than added.
     */
    private final int pipeCount = 4;
    /**
     * Horizontal distance between pipes, used both for the first layout and when a pipe is
     * recycled behind the one before it.
     */
    private final float pipeSpacing = 500f;
    /**
     * Upward speed that is set, not added, on each accepted flap and on every restart; when
     * applied to position it is scaled by 12 per second of delta.
     */
    public static final float BIRDY_JUMP_VELOCITY = 60f;

    private BitmapFont scoreFont;
    private BitmapFont crownFont;
    private BitmapFont bestScoreFont; 
    private OrthographicCamera camera;
    private Viewport viewport;
    private SpriteBatch batch;

    private Texture[] birdFrames;
    private Texture background;
    private Texture ground, groundCopy;
    private Texture pipeBottom, pipeTop;
    private Random random;
    
    private float worldWidth;
    public Vector2 position;
    private float worldHeight;
    public Vector2 velocity;
    
    private float pipeGap;
    /**
     * pipeX, pipeOffsets and pipeScored are parallel: index i in each describes the same pipe pair
     * (left edge, vertical shift of the gap centre, whether it has already scored).
     */
    private float[] pipeX;
    private float[] pipeOffsets;
    private boolean[] pipeScored;

    private float groundOffset = 0f;
    private float groundOffsetCopy = 0f;
    private float animTime = 0f;
    private int score = 0;
    /**
     * 0 = waiting for the first tap, 1 = flying, 2 = dead; every update method branches on it.
     */
    private int state = 0;
    private int scrollSpeed = 350;
    /**
     * Taps counted while dead: the first may post RATE_OR_AD, the second restarts.
     */
    private int deadTaps = 0;
    /**
     * Starts at 1 and rises on each death; compared with rewardInterval to decide when the first
     * dead tap posts RATE_OR_AD.
     */
    private int roundCount = 1;
    /**
     * Makes sure a death reports the score once; it is cleared on every flying frame.
     */
    private boolean scoreReported = false;
    /**
     * Set on the first flying frame and never cleared, so the tutorial text only shows before the
     * first game.
     */
    private boolean started = false;
    
    /**
     * Downward fall speed while dead: a pipe hit sets it to 150, updateFalling grows it, and
     * landing zeroes it.
     */
    private float knockback = 0f;
    private float spinAngle = 0f;
    /**
     * hasCrown means a new tier was reached this round; crownName holds the highest tier reached
     * so far and is never lowered.
     */
    private boolean hasCrown = false;
    private String crownName = "";

    private Texture gameOverImage;
    private BitmapFont restartFont;    
    private BitmapFont gameOverBestFont;
    private BitmapFont currentScoreFont;
    private BitmapFont tutorialFont;
    private ShapeRenderer shapeRenderer;
    private Circle birdBounds;
    private Rectangle[] topPipeRects;
    private Rectangle[] bottomPipeRects;
    private Texture muteIcon;
    private Texture unmuteIcon;
    private Sound hitSound;
    private Sound pointSound;
    private Sound flapSound;
    private Texture adButton;
    /**
     * rewardAdReady gates both the drawing and the hitbox of the ad button; rewardWatched is set
     * by the host and read while dead.
     */
    private boolean rewardAdReady = false;
    private boolean rewardWatched = false;
    private int bestScore;

    private final long rewardInterval;
    
    /**
     * Static, so the static playSound can read it; the constructor overwrites it for all
     * instances.
     */
    private static boolean muted = false;
    
    
    /**
     * Handles one tap per frame according to state and also runs the flight physics step. It runs
     * first in render, so the state it sets is what the same frame's scroll, draw and collision
     * steps see.
     */
    private void handleInput() {
        boolean tapped = Gdx.input.justTouched();
        Vector2 screenVec = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        // Converts screen pixels to world coordinates through the FitViewport, including letterbox
        // offsets, so taps can be compared with world-space hitboxes.
        Vector2 touch = viewport.unproject(screenVec);
    
        // Same anchor drawFrame uses for the game-over panel, so the ad button hitbox lines up
        // with its drawn image.
        float gameOverX = camera.position.x - gameOverImage.getWidth() / 2f;
        float gameOverTopY = camera.position.y + 150f;
    
        // Hitbox toggle mute
        float iconSize = 60f;
        float padding = 30f;
        // Matches the icon position in drawFrame, but uses a fixed 60x60 box rather than the
        // texture size.
        Rectangle muteBounds = new Rectangle(
            camera.position.x + worldWidth / 2f - iconSize - padding,
            camera.position.y + worldHeight / 2f - iconSize - padding,
            iconSize,
            iconSize
        );
    
        // Hitbox botão anúncio
        Rectangle adBounds = new Rectangle(gameOverX,
            gameOverTopY - gameOverImage.getHeight() - 188f,
            adButton.getWidth(),
            adButton.getHeight());
    
        // Toggle do mute
        if (tapped && muteBounds.contains(touch)) {
            muted = !muted;
            platform.isMute(muted);
            // Returning here keeps a tap on the icon from also flapping, starting or restarting.
            return;
        }
    
        // Clique anúncio
        if (tapped && adBounds.contains(touch) && state == 2 && rewardAdReady && score >= 5) {
            platform.postMessage("SHOW_REWARDED_AD");
            // Clearing the ready flag hides the button at once; clearing rewardWatched means only
            // a later rewardAdWatched call can revive the bird.
            rewardAdReady = false;
            rewardWatched = false;
            return;
        }
    
        switch (state) {
            case 0: // parado
                // Cleared on every idle frame, so a crown message from the last round does not
                // carry into the next game over.
                hasCrown = false;
                if (tapped) {
                    state = 1;
                    // Resetting here means the next death again needs two fresh taps to restart.
                    deadTaps = 0;
                    playSound(flapSound);
                    platform.postMessage("GAME_STARTED");
                }
                break;
    
            case 1: // jogando
                scoreReported = false; 
                started = true;
                if (tapped) {
                    // The flap is refused only when the bird is above worldHeight - 30 (1250); the
                    // flap sound plays either way.
                    if (position.y > ground.getHeight() && position.y <= worldHeight-30f || position.y < worldHeight-30f) {
                        velocity.y = BIRDY_JUMP_VELOCITY;
                    }
                    playSound(flapSound);
                }
                // Gravity of 180 units per second squared on velocity: at 60 fps that is 3 per
                // frame, so a 60 flap turns into a fall after about 20 frames, a third of a
                // second.
                velocity.add(0, Gdx.graphics.getDeltaTime() * -15 * 12f);
                // Position moves by velocity times 12 per second, so a fresh flap at 60 fps climbs
                // 12 units on its first frame.
                float newY = position.y + velocity.y * Gdx.graphics.getDeltaTime() * 12f;
                // A move that would go more than 15 above the top is dropped whole. The bird holds
                // still while velocity keeps changing. A move into the ground is the ground death.
                if (newY <= worldHeight-15f) {
                    position.add(0, velocity.y * Gdx.graphics.getDeltaTime() * 12f);
                }
                break;
    
            case 2: // morto
                if (hasCrown){
                    // On every dead frame while hasCrown is set, the frames are rebuilt from the
                    // raised best score, so the fallen bird already shows the new tier's skin.
                    loadBirdFrames();
                }
                if (score > bestScore) {
                    bestScore = score;
                }
                if (knockback > 0) {
                    // An extra leftward push of 500 units per second on top of updateFalling's
                    // drift, only while a pipe-hit fall is still going.
                    position.x -= Gdx.graphics.getDeltaTime() * 500f;
                }
    
                // A watched reward revives the bird instead of restarting the round: it returns to
                // the waiting state with score, gap and speed kept, so the run continues.
                if (rewardWatched) {
                    state = 0;
                    velocity.x = 0;
                    velocity.y = BIRDY_JUMP_VELOCITY;
                    position.x = 100f;
                    position.y = worldHeight / 2f;
                    resetPipes();
                    resetCamera();
                    rewardWatched = false;
                    break;
                }
    
                if (tapped) {
                    deadTaps++;
                    // Only the first dead tap can post RATE_OR_AD, and only when roundCount is a
                    // multiple of rewardInterval. With an interval of 3, the first death makes
                    // roundCount 2 and the second makes it 3, which triggers the message.
                    if (deadTaps == 1 && roundCount % rewardInterval == 0) {
                        platform.postMessage("RATE_OR_AD");
                    }
                    // The second tap restarts the round with score, gap and speed back at their start.
                    if (deadTaps >= 2) {
                        score = 0;
                        pipeGap = 300;
                        scrollSpeed = 350;
                        state = 0;
                        velocity.x = 0;
                        velocity.y = BIRDY_JUMP_VELOCITY;
                        position.x = 100f;
                        position.y = worldHeight / 2f;
                        resetPipes();
                        resetCamera();
                    }
                }
                break;
        }
    }
    
     
    /**
     * Rebuilds collision shapes from the current positions, kills the bird on a pipe or ground hit
     * while flying, scores passed pipes, tunes difficulty and crowns, and advances the wing
     * animation. It runs after drawFrame, so a hit shows on screen the next frame.
     */
    private void updatePipes() {
        
        // The circle is centred on the drawn sprite (x + 10 + half width, y + half height) with a
        // radius of half the frame width, taken from frame 0.
        birdBounds.set(position.x + 10 + birdFrames[0].getWidth() / 2f, position.y + birdFrames[0].getHeight() / 2f, birdFrames[0].getWidth() / 2f );
    
        for(int i = 0; i < pipeCount; i++) {
            // The gap is centred at worldHeight/2 + offset: with gap 300 and offset 0, the top
            // pipe starts at 790 and the bottom pipe ends at 490. These formulas must match the
            // pipe positions in drawFrame.
            topPipeRects[i].set(pipeX[i], (worldHeight/2f) + (pipeGap/2f) + pipeOffsets[i], pipeTop.getWidth(), pipeTop.getHeight());
            bottomPipeRects[i].set(pipeX[i], (worldHeight/2f) - pipeBottom.getHeight() - (pipeGap/2f) + pipeOffsets[i], pipeBottom.getWidth(), pipeBottom.getHeight());

            boolean hitTop = Intersector.overlaps(birdBounds, topPipeRects[i]);
            boolean hitBottom = Intersector.overlaps(birdBounds, bottomPipeRects[i]);
    
            // Only flight can end in a pipe death; in other states the rectangles still update but
            // overlaps are ignored.
            if ((hitTop || hitBottom) && state == 1) {
                playSound(hitSound);
                state = 2;
                roundCount++;
                velocity.y = 0f;
                velocity.x = 0;
                // Sets the starting fall speed for updateFalling; the ground death below sets
                // none, because the bird is already clamped to the ground.
                knockback = 150f;
                if (!scoreReported) {
                    platform.currentScore(score);
                    scoreReported = true;
                }
            }
    
            // A pipe scores once its right edge is left of the bird's x; pipeScored stops it
            // counting again until scrollPipes recycles it.
            if(!pipeScored[i] && position.x > (pipeX[i] + pipeBottom.getWidth())) {
                score++;
                if (score > 3){
                    // Asked from the host only from 4 points up; below that, rewardAdReady keeps
                    // its earlier value.
                    rewardAdReady = platform.isRewardAdReady();
                }
                if (score % 3 == 0) {
                    if (!rewardAdReady) {platform.postMessage("LOAD_REWARDED_AD");}
                }
                if(score % 3 == 0) {
                    // Every third point narrows the gap by 5, down to 250, and raises speed by 2,
                    // up to 500. From 300 the gap hits its floor at score 30; speed goes from 350
                    // to 500 at score 225.
                    if (pipeGap > 250f) {
                        pipeGap -= 5f;
                    }
                    if (scrollSpeed < 500) {
                        scrollSpeed += 2;
                    }
                }
                pipeScored[i] = true;
                // Crown checks run only on a new best, and each branch only climbs the bronze,
                // silver, gold, diamond ladder, so each tier is announced once. loadBirdFrames
                // seeds crownName from the stored best, so a tier already held at startup is not
                // announced again.
                if (score > bestScore) {
                    bestScore = score;
                    if (bestScore >= 100 && !crownName.equals("diamond")) {
                        hasCrown = true;
                        crownName = "diamond";
                    } else if(bestScore >= 50 && !crownName.equals("diamond") && !crownName.equals("gold")) {
                        hasCrown = true;
                        crownName = "gold";
                    } else if(bestScore >= 25 && !crownName.equals("diamond") && !crownName.equals("gold") && !crownName.equals("silver")) {
                        hasCrown = true;
                        crownName = "silver";
                    } else if(bestScore >= 10 && !crownName.equals("diamond") && !crownName.equals("gold") && !crownName.equals("silver") && !crownName.equals("bronze")) {
                        hasCrown = true;
                        crownName = "bronze";
                    }
                }
                playSound(pointSound);
            }
        }
        // The ground top is ground.getHeight() because the view's bottom sits at y = 0 during
        // play; the clamp applies in every state.
        if (position.y < ground.getHeight()) {
            if (state == 1) {
                playSound(hitSound);
                state = 2;
                roundCount++;
                velocity.y = 0f;
                velocity.x = 0;
                if (!scoreReported) {
                    platform.currentScore(score);
                    scoreReported = true;
                }
            }    
            position.y = ground.getHeight();
        }
    
        // Advances 8 frames per second and wraps once past 3, so the index drawFrame casts from it
        // stays between 0 and 3.
        animTime += Gdx.graphics.getDeltaTime() * 8;
        if (animTime > 3) {
            animTime = 0;
        }
    }
    
    /**
     * Draws one frame in world space through the camera. Draw order sets the layering: background,
     * bird, pipes, ground over the pipe bottoms, then text and icons on top.
     */
    private void drawFrame() {  
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
    
        // Background
        float bgX = camera.position.x - worldWidth / 2, bgY = camera.position.y - worldHeight / 2;
        batch.draw(background, bgX, bgY, worldWidth, worldHeight);
    
        // Bird
        if (state == 2) {
            // The dead bird uses frame 1, rotated by spinAngle about its centre and drawn no lower
            // than the ground top.
            TextureRegion deadTex = new TextureRegion(birdFrames[1]);
            float w = deadTex.getRegionWidth(), h = deadTex.getRegionHeight();
            float drawX = position.x + 10;
            float drawY = (position.y > ground.getHeight()) ? position.y : ground.getHeight();
            batch.draw(deadTex, drawX, drawY, w/2, h/2, w, h, 1f, 1f, spinAngle);
        } else {
            batch.draw(birdFrames[(int)animTime], position.x + 10, position.y);
        }
    
        // Pipes
        for(int i = 0; i < pipeCount; i++) {
            float x = pipeX[i];
            // Skips pipes that lie fully outside the camera's horizontal view.
            if(x > camera.position.x - worldWidth / 2 - pipeBottom.getWidth() && x < camera.position.x + worldWidth / 2) {
                batch.draw(pipeBottom, x, (worldHeight/2) - pipeBottom.getHeight() - (pipeGap/2) + pipeOffsets[i]);
                batch.draw(pipeTop, x, (worldHeight/2) + (pipeGap/2) + pipeOffsets[i]);
            }
        }
    
        // Chão
        float groundY = camera.position.y - worldHeight / 2;
        // Two strips, each worldWidth plus one ground width long. Because groundOffsetCopy =
        // groundOffset - width, the copy sits one ground width to the right, so wrapping
        // groundOffset to 0 leaves no visible seam.
        batch.draw(ground, camera.position.x - worldWidth / 2 - groundOffset, groundY, worldWidth + ground.getWidth(), ground.getHeight());
        batch.draw(groundCopy, camera.position.x - worldWidth / 2 - groundOffsetCopy, groundY, worldWidth + ground.getWidth(), ground.getHeight());
    
        // Score
        
        if (score < 10) {
            scoreFont.draw(batch, String.valueOf(score), camera.position.x - 45f, camera.position.y + worldHeight / 2f - 110f);
        } else if( score < 100) {
            scoreFont.draw(batch, String.valueOf(score), camera.position.x - 91f, camera.position.y + worldHeight / 2f - 110f);
        } else {
            scoreFont.draw(batch, String.valueOf(score), camera.position.x - 135f, camera.position.y + worldHeight / 2f - 110f);
        }
        bestScoreFont.draw(batch, "Best score : " + bestScore , camera.position.x - worldWidth / 2f + 50f, camera.position.y + worldHeight / 2f - 30f);
        
        // started is never reset, so the tutorial only appears before the very first game.
        if (state == 0 && !started) {
            float margin = 100f;
        
            String tutorialLine1 = "Tap on the screen to";
            String tutorialLine2 = "start the game!";
            String tutorialLine3 = "Keep tapping on the screen";
            String tutorialLine4 = "to control the bird";
        
            float startX = camera.position.x - worldWidth / 2 + margin;
            float startY = camera.position.y + worldHeight / 2f - 300f; // começa no topo
        
            tutorialFont.draw(batch, tutorialLine1 + "\n" + tutorialLine2 + "\n" + "\n" + tutorialLine3 + "\n" + tutorialLine4, startX, startY);
        }

        float gameOverX = camera.position.x - gameOverImage.getWidth() / 2f;
        float gameOverTopY = camera.position.y + 150f;

        if (state == 2) {

            batch.draw(gameOverImage, gameOverX, gameOverTopY);
            currentScoreFont.draw(batch, "Current score : " + score, gameOverX, gameOverTopY - gameOverImage.getHeight() + 10f);
            gameOverBestFont.draw(batch, "Best score : " + bestScore, gameOverX, gameOverTopY - gameOverImage.getHeight() - 30f);
            // When shown, the crown line takes the -250 slot and pushes the restart text down to
            // -340.
            if (hasCrown) {
                crownFont.draw(batch, "You got the\n" + crownName + " crown", gameOverX, gameOverTopY - gameOverImage.getHeight() - 250f);
                restartFont.draw(batch, "Tap twice to Restart!", gameOverX, gameOverTopY - gameOverImage.getHeight() - 340f);
            } else {
                restartFont.draw(batch, "Tap twice to Restart!", gameOverX, gameOverTopY - gameOverImage.getHeight() - 250f);
            }
            if (rewardAdReady && score >= 5) {
                // Same position and condition that handleInput uses for the ad hitbox.
                batch.draw(adButton, gameOverX, gameOverTopY - gameOverImage.getHeight() - 188f);
            }
        
        }

        // Mute / Unmute icon
        Texture icon = muted ? unmuteIcon : muteIcon;

        float iconSize = 60f;
        float padding = 30f;
        // Same position as the mute hitbox in handleInput.
        float iconX = camera.position.x + worldWidth / 2f - iconSize - padding;
        float iconY = camera.position.y + worldHeight / 2f - iconSize - padding;

        batch.draw(icon, iconX, iconY);

        // Fim
        batch.end();
    }

    
    /**
     * Sets the 720x1280 world, the bird's start state and the pipe arrays, then builds fonts,
     * collision shapes and sounds. It must run before create builds the camera, whose size comes
     * from worldWidth and worldHeight.
     */
    private void initResources() {
        batch = new SpriteBatch();
        random = new Random();
        worldWidth = 720;
        worldHeight = 1280;
        velocity = new Vector2();
        position = new Vector2();
        position.set(100, worldHeight / 2.0f);
        velocity.set(0, BIRDY_JUMP_VELOCITY);
        pipeX = new float[pipeCount];
        pipeOffsets = new float[pipeCount];
        pipeScored = new boolean[pipeCount];
        pipeGap = 300;
        
        // One generator and one parameter object produce every font, so settings carry over: the
        // white border set for size 32 stays on all the smaller fonts.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("birdyfont.ttf"));
        
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        fontParameter.size = 90;
        scoreFont = generator.generateFont(fontParameter);
        scoreFont.setColor(Color.WHITE);
        
        fontParameter.size = 32;
        fontParameter.borderColor = Color.WHITE;
        crownFont = generator.generateFont(fontParameter);
        crownFont.setColor(Color.valueOf("#1357BE"));
       
        fontParameter.size = 27;
        tutorialFont = generator.generateFont(fontParameter);
        tutorialFont.setColor(Color.valueOf("#FCCC61"));
        restartFont = generator.generateFont(fontParameter);
        restartFont.setColor(Color.valueOf("#FC8926"));
        gameOverBestFont = generator.generateFont(fontParameter);
        gameOverBestFont.setColor(Color.valueOf("#FFE827"));
        currentScoreFont = generator.generateFont(fontParameter);
        currentScoreFont.setColor(Color.valueOf("#FFE827"));

        fontParameter.size = 23;
        bestScoreFont = generator.generateFont(fontParameter);
        bestScoreFont.setColor(Color.valueOf("#FFE827"));
        // Disposed only after the last font has been generated from it.
        generator.dispose();
        
        shapeRenderer = new ShapeRenderer();
        
        birdBounds = new Circle();
        topPipeRects = new Rectangle[pipeCount];
        bottomPipeRects = new Rectangle[pipeCount];

        for (int i = 0; i < pipeCount; i++) {
            topPipeRects[i] = new Rectangle();
            bottomPipeRects[i] = new Rectangle();
        }

        flapSound = Gdx.audio.newSound(Gdx.files.internal("som_asa.wav"));
        hitSound = Gdx.audio.newSound(Gdx.files.internal("som_batida.wav"));
        pointSound = Gdx.audio.newSound(Gdx.files.internal("som_pontos.wav"));
    }
    
    private void loadTextures() {
        // Five slots so the wing animation can run 1, 2, 3, 2, 1. Slots 3 and 4 load their own
        // Texture objects, so disposing each slot frees each texture once.
        birdFrames = new Texture[5];
        loadBirdFrames();
        background = new Texture("fundo.png");
        ground = new Texture("ground.png");
        groundCopy = new Texture("ground.png");
        pipeBottom = new Texture("cano_baixo_maior.png");
        pipeTop = new Texture("cano_topo_maior.png");
        muteIcon = new Texture("mute.png");
        unmuteIcon = new Texture("unmute.png");
        gameOverImage = new Texture("game_over.png");
        adButton = new Texture("ad_button.png");
    }
    
    /**
     * Picks the skin tier from bestScore (plain below 10, then bronze, silver, gold and diamond
     * from 10, 25, 50 and 100) and sets crownName to match. The plain tier leaves crownName
     * unchanged.
     */
    private void loadBirdFrames() {
        
        // The slots are empty on the first call; later calls free the previous textures before
        // replacing them.
        if (birdFrames[0] != null) {
            for (Texture frame : birdFrames) {
                frame.dispose();
            }
        }
    
        if (bestScore < 10) {
            birdFrames[0] = new Texture("passaro1.png");
            birdFrames[1] = new Texture("passaro2.png");
            birdFrames[2] = new Texture("passaro3.png");
            birdFrames[3] = new Texture("passaro2.png");
            birdFrames[4] = new Texture("passaro1.png");
        } else if (bestScore < 25) {
            birdFrames[0] = new Texture("bronze-passaro1.png");
            birdFrames[1] = new Texture("bronze-passaro2.png");
            birdFrames[2] = new Texture("bronze-passaro3.png");
            birdFrames[3] = new Texture("bronze-passaro2.png");
            birdFrames[4] = new Texture("bronze-passaro1.png");
            crownName = "bronze";
        } else if (bestScore < 50) {
            birdFrames[0] = new Texture("silver-passaro1.png");
            birdFrames[1] = new Texture("silver-passaro2.png");
            birdFrames[2] = new Texture("silver-passaro3.png");
            birdFrames[3] = new Texture("silver-passaro2.png");
            birdFrames[4] = new Texture("silver-passaro1.png");
            crownName = "silver";
        } else if (bestScore < 100) {
            birdFrames[0] = new Texture("gold-passaro1.png");
            birdFrames[1] = new Texture("gold-passaro2.png");
            birdFrames[2] = new Texture("gold-passaro3.png");
            birdFrames[3] = new Texture("gold-passaro2.png");
            birdFrames[4] = new Texture("gold-passaro1.png");
            crownName = "gold";
        } else {
            birdFrames[0] = new Texture("diamond-passaro1.png");
            birdFrames[1] = new Texture("diamond-passaro2.png");
            birdFrames[2] = new Texture("diamond-passaro3.png");
            birdFrames[3] = new Texture("diamond-passaro2.png");
            birdFrames[4] = new Texture("diamond-passaro1.png");
            crownName = "diamond";
        }
    }
    
    /**
     * Recentres the camera on the world and applies it; resetPipes moves the camera too but does
     * not call update.
     */
    private void resetCamera() {
        camera.position.set(worldWidth / 2f, worldHeight / 2f, 0f);
        camera.update();
    }
    
    private void resetPipes() {
        for(int i = 0; i < pipeCount; i++) {
            // First layout at 720, 1220, 1720 and 2220, starting just past the right edge of the
            // view.
            pipeX[i] = worldWidth + i * pipeSpacing;
            // Offset in -220..450, so with gap 300 the gap centre lands between 420 and 1090.
            pipeOffsets[i] = random.nextInt(671) - 220;
            pipeScored[i] = false;
        }
        camera.position.set(worldWidth / 2f, worldHeight / 2f, 0f);
    }
    
    /**
     * While dead and above the ground, the bird falls at knockback speed, which grows by 480 per
     * second. It drifts left 200 per second plus a cosine wobble of up to 100, spins 480 degrees
     * per second, and the camera follows it. On reaching the ground it is clamped there and all
     * its motion is zeroed.
     */
    private void updateFalling() {
        if (state == 2) {
            if (position.y > ground.getHeight()) { 
                position.y -= knockback * Gdx.graphics.getDeltaTime();
                knockback += 480f * Gdx.graphics.getDeltaTime(); 
                position.x -= 200f * Gdx.graphics.getDeltaTime(); 
    
                spinAngle += 480f * Gdx.graphics.getDeltaTime();
                position.x -= (float) (Math.cos(Math.toRadians(spinAngle)) * 100.0 * Gdx.graphics.getDeltaTime());
    
                float birdCenterX = position.x + birdFrames[0].getWidth() / 2;
                camera.position.x = birdCenterX;
                float birdTopY = position.y + birdFrames[0].getHeight() / 2;
                // The camera never goes below the world centre, so the ground stays at the bottom
                // of the view.
                camera.position.y = Math.max(birdTopY, worldHeight / 2f);
                camera.update();
            } else {
                position.y = ground.getHeight();
                knockback = 0f;
                velocity.y = 0f;
                velocity.x = 0f; 
            }
        }
    }
    
    private void scrollGround() {
        if(state == 1) {
            // Scrolls at the pipe speed so ground and pipes move together; the offset wraps to 0
            // after one ground width.
            groundOffset += Gdx.graphics.getDeltaTime() * scrollSpeed;
            groundOffsetCopy = groundOffset - ground.getWidth();
            if(groundOffset > ground.getWidth()) {
                groundOffset = 0;
            }
        }
    }
    
    private void scrollPipes() {
        if (state == 1) {
            for (int i = 0; i < pipeCount; i++) {
                pipeX[i] -= Gdx.graphics.getDeltaTime() * scrollSpeed;
                if (pipeX[i] < -pipeBottom.getWidth()) {
                    // A pipe fully past x = 0 is placed pipeSpacing behind the pipe before it in
                    // cyclic order (pipe 0 follows pipe 3), with a new offset, and can score
                    // again.
                    pipeX[i] = pipeX[(i + pipeCount - 1) % pipeCount] + pipeSpacing;
                    pipeOffsets[i] = random.nextInt(671) - 220;
                    pipeScored[i] = false;
                }
            }
        }
    }

    public BirdyGame(PlatformBridge platform, int bestScore, boolean muted, long rewardInterval) {
        this.platform = platform; 
        this.bestScore = bestScore;
        // muted is static, so this value is shared with playSound and every instance.
        BirdyGame.muted = muted;
        this.rewardInterval = rewardInterval;
    }

    @Override
    public void create () {
        loadTextures();
        initResources();
        // Order matters: the camera needs the world size set in initResources, and resetPipes
        // needs both random and the camera.
        camera = new OrthographicCamera(worldWidth, worldHeight);
        camera.position.set(worldWidth / 2f, worldHeight / 2f, 0f);
        viewport = new FitViewport(worldWidth, worldHeight, camera);
        resetPipes();
    }
    
    @Override
    public void dispose() {
        background.dispose();
        ground.dispose();
        groundCopy.dispose();
        for (Texture frame : birdFrames) {
            frame.dispose();
        }
        crownFont.dispose();
        pipeBottom.dispose();
        pipeTop.dispose();
        muteIcon.dispose();
        unmuteIcon.dispose();
        gameOverImage.dispose();
        batch.dispose();
        scoreFont.dispose();
        restartFont.dispose();
        gameOverBestFont.dispose();
        currentScoreFont.dispose();
        tutorialFont.dispose();
        shapeRenderer.dispose();
        flapSound.dispose();
        hitSound.dispose();
        pointSound.dispose();
        bestScoreFont.dispose();
        adButton.dispose();
    }
    
    @Override
    public void render() {
        // Clears, then runs input, scrolling, drawing, collision and fall in this fixed order once
        // per frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        handleInput();
        scrollPipes();
        scrollGround();
        drawFrame();
        updatePipes();
        updateFalling(); // morte
    }
    
    @Override
    public void resize(int width, int height) {
        // Recomputes the letterboxed viewport so unproject in handleInput keeps mapping touches
        // correctly.
        viewport.update(width, height);
    }

    /**
     * Called by the host after a rewarded ad; handleInput acts on the flag only while dead,
     * reviving the bird on its next frame.
     */
    public void rewardAdWatched() {
        rewardWatched = true;
    }

    /**
     * Unless muted, plays the sound at full volume on a new thread for each call.
     */
    public static void playSound(Sound sound) {
        if (!muted) {
            new Thread(new Runnable () {
                @Override
                public void run() {
                    sound.play(1);
                }
            }).start();
        }
    }

}
