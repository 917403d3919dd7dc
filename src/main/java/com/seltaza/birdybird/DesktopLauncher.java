/*
 * Runs the game in a 360x640 desktop window and answers its platform calls: mute changes and
 * scores go straight to preferences, ad messages go to the ad helper, and any other message is
 * logged. A shown ad's reward calls back into the game's rewardAdWatched.
 */
package com.seltaza.birdybird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;

public class DesktopLauncher implements PlatformBridge {

    public static final int REWARD_INTERVAL = 3;

    // The saved best score and mute setting, in the user's .prefs/ folder.
    private final Preferences preferences = new Lwjgl3Preferences("com.seltaza.birdybird", ".prefs/");
    private final AdStandIn ads = new AdStandIn();
    /**
     * Field initializers run in order, so preferences already exists when it is read here, and the
     * saved values reach the game before main hands it to the window.
     */
    final BirdyGame game = new BirdyGame(this, preferences.getInteger("bestScore"), preferences.getBoolean("muted"), REWARD_INTERVAL);

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("BirdyGame");
        config.setWindowedMode(360, 640);
        new Lwjgl3Application(new DesktopLauncher().game, config);
    }

    @Override
    public void isMute(boolean muted) {
        preferences.putBoolean("muted", muted).flush();
    }

    @Override
    public void postMessage(String message) {
        switch (message) {
            case "LOAD_REWARDED_AD":
                ads.load();
                break;
            case "SHOW_REWARDED_AD":
                ads.show(game::rewardAdWatched);
                break;
            case "RATE_OR_AD":
                ads.rateOrInterstitial();
                break;
            default:
                Gdx.app.log("BirdyGame", message);
        }
    }

    @Override
    public void currentScore(int score) {
        // Keeps the larger of the new and the saved score, so a round of 3 after a best of 10
        // leaves 10 saved.
        preferences.putInteger("bestScore", Math.max(score, preferences.getInteger("bestScore"))).flush();
    }

    @Override
    public boolean isRewardAdReady() {
        return ads.isReady();
    }
}
