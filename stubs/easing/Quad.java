// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Quad class: the standard quadratic curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Quad {
    private Quad() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        return -c * t * (t - 2) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t + b;
        }
        t--;
        return -c / 2 * (t * (t - 2) - 1) + b;
    }
}
