// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Circ class: the standard circular curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Circ {
    private Circ() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return -c * ((float) Math.sqrt(1 - t * t) - 1) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t = t / d - 1;
        return c * (float) Math.sqrt(1 - t * t) + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        t /= d / 2;
        if (t < 1) {
            return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
        }
        t -= 2;
        return c / 2 * ((float) Math.sqrt(1 - t * t) + 1) + b;
    }
}
