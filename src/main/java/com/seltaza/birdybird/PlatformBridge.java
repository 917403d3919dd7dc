/*
 * The calls the game makes on its platform: mute, messages, scores and ad readiness.
 */
package com.seltaza.birdybird;

public interface PlatformBridge {
    void isMute(boolean muted);
    void postMessage(String message);
    void currentScore(int score);
    boolean isRewardAdReady();
}
