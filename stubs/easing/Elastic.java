// Stand-in for the easing-curve library the engine imports (package easing, no jar on Maven
// Central). It replaces that library's Elastic class: the standard elastic (damped sine) curve, written from its math.
// t = elapsed time, b = start value, c = change, d = duration.
package easing;

public final class Elastic {
    private Elastic() {
    }

    public static float easeIn(float t, float b, float c, float d) {
        if (t == 0) {
            return b;
        }
        t /= d;
        if (t == 1) {
            return b + c;
        }
        final float p = d * 0.3f;
        final float s = p / 4;
        t -= 1;
        return -(c * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        if (t == 0) {
            return b;
        }
        t /= d;
        if (t == 1) {
            return b + c;
        }
        final float p = d * 0.3f;
        final float s = p / 4;
        return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if (t == 0) {
            return b;
        }
        t /= d / 2;
        if (t == 2) {
            return b + c;
        }
        final float p = d * (0.3f * 1.5f);
        final float s = p / 4;
        t -= 1;
        if (t < 0) {
            return -0.5f * (c * (float) Math.pow(2, 10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
        }
        return c * (float) Math.pow(2, -10 * t) * (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5f + c + b;
    }
}
