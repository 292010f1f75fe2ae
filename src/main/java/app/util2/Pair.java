/*
 * Immutable holder of two values with value-based equality; either value may be null.
 */
package app.util2;

public class Pair {

    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Pair)) {
            return false;
        }

        Pair o = (Pair) other;
        return ObjectUtil.equals(o.first, first) && ObjectUtil.equals(o.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the parts' hashes agrees with equals but is symmetric, so swapped pairs collide
        // and a pair of equal values hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
