/*
 * Two callbacks that separate a short home-key press from a long one.
 */
package com.welledor.navbaranimations;

/**
 * Told by HomeDetector when the home key is pressed ("homekey", "voiceinteraction") or long
 * pressed ("recentapps").
 */
public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
