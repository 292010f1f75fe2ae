// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Bounce class: the standard bouncing curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Bounce {
    private Bounce() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        return c - easeOut(d - t, 0, c, d) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        if (t < 1 / 2.75f) {
            return c * (7.5625f * t * t) + b;
        } else if (t < 2 / 2.75f) {
            t -= 1.5f / 2.75f;
            return c * (7.5625f * t * t + 0.75f) + b;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return c * (7.5625f * t * t + 0.9375f) + b;
        } else {
            t -= 2.625f / 2.75f;
            return c * (7.5625f * t * t + 0.984375f) + b;
        }
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t < d / 2) {
            return easeIn(t * 2, 0, c, d) * 0.5f + b;
        }
        return easeOut(t * 2 - d, 0, c, d) * 0.5f + c * 0.5f + b;
    }
}
