// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Quint class: the standard quintic curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Quint {
    private Quint() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t * t * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t = t / d - 1;
        return c * (t * t * t * t * t + 1) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t * t * t * t + b;
        }
        t -= 2;
        return c / 2 * (t * t * t * t * t + 2) + b;
    }
}
