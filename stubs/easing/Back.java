// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Back class: the standard overshooting (back) curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Back {
    private Back() {
    }

    private static final float OVERSHOOT = 1.70158f;

    public static float easeIn(float t, float b, float c, float d) {
        final float s = OVERSHOOT;
        t /= d;
        return c * t * t * ((s + 1) * t - s) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        final float s = OVERSHOOT;
        t = t / d - 1;
        return c * (t * t * ((s + 1) * t + s) + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        final float s = OVERSHOOT * 1.525f;
        t /= d / 2;
        if (t < 1) {
            return c / 2 * (t * t * ((s + 1) * t - s)) + b;
        }
        t -= 2;
        return c / 2 * (t * t * ((s + 1) * t + s) + 2) + b;
    }
}
