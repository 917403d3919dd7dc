/*
 * One ready flag: show clears it and posts the reward, and with none ready, show does nothing.
 */
package com.seltaza.birdybird;

import com.badlogic.gdx.Gdx;

/**
 * Stand-in for the mobile ad network and the store's rate prompt, which are not rebuilt here: a load
 * makes an ad ready at once, showing it gives the reward, and a rate prompt or interstitial is only logged.
 */
class AdStandIn {

    private boolean ready = false;

    void load() {
        ready = true;
    }

    boolean isReady() {
        return ready;
    }

    /** Uses up the ready ad, if any; the reward reaches the game on its next frame. */
    void show(Runnable reward) {
        if (ready) {
            ready = false;
            Gdx.app.postRunnable(reward);
        }
    }

    void rateOrInterstitial() {
        Gdx.app.log("AdStandIn", "would show the rate prompt or an interstitial ad");
    }
}
