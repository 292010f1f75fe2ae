/*
 * Holds a rectangle as four float edges, with exact comparison, copying, and width and height
 * taken from edge differences.
 */
package com.talderix.opengl;

import androidx.annotation.Keep;

public class Coordinate {

    public Coordinate() {
    }

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Coordinate(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean sameAs(Coordinate b) {
        // Exact float equality is used, so a coordinate holding NaN never matches itself, while
        // 0.0f and -0.0f do match.
        if (this.left != b.left) return false;
        if (this.top != b.top) return false;
        if (this.right != b.right) return false;
        return this.bottom == b.bottom;
    }

    public float getHeight() {
        // Positive only when top is above bottom, e.g. top 1 and bottom -1 give 2.
        return top - bottom;
    }

    public float getWidth() {
        return right - left;
    }

    @Keep
    public boolean copy(Coordinate value) {
        if (value == null) return false;
        this.left = value.left;
        this.top = value.top;
        this.right = value.right;
        this.bottom = value.bottom;
        return true;
    }
}
