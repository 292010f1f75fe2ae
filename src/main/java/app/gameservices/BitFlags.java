package app.gameservices;

/**
 * Utility class to manage bitwise flags.
 *
 * This class provides methods to add, check, and set flags using bitwise operations.
 */
public final class BitFlags {
  public static final Companion Companion = new Companion();

  private int flags;

  private void updateFlags(int flag, int mask) {
    // Bits inside mask take their value from flag; bits outside mask keep theirs.
    flags = (flags & ~mask) | (flag & mask);
  }

  public final void addFlags(int flag) {
    updateFlags(flag, flag);
  }

  public final boolean hasFlags(int flag) {
    // True when flag equals the whole set or shares any bit, so hasFlags(0) is true only when no
    // flags are set.
    return flag == flags || (flag & flags) != 0;
  }

  public final void setFlags(int i) {
    flags = i;
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
