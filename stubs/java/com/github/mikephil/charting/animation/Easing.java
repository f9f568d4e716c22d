// Stand-in for com.github.mikephil.charting.animation.Easing (MPAndroidChart 3.0.3, not on Maven
// Central): easing curves for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
