// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Expo class: the standard exponential curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Expo {
    private Expo() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        return t == 0 ? b : c * (float) Math.pow(2, 10 * (t / d - 1)) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        return t == d ? b + c : c * (-(float) Math.pow(2, -10 * t / d) + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t == 0) {
            return b;
        }
        if (t == d) {
            return b + c;
        }
        t /= d / 2;
        if (t < 1) {
            return c / 2 * (float) Math.pow(2, 10 * (t - 1)) + b;
        }
        t--;
        return c / 2 * (-(float) Math.pow(2, -10 * t) + 2) + b;
    }
}
