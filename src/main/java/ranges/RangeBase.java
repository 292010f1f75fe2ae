/*
 * A public subclass through which code outside the package can call the public static helpers of
 * package-private RangesKt.
 */
package ranges;

public abstract class RangeBase extends RangesKt {
}
