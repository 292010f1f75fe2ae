/*
 * Holds three fixed integer constants named as layout resource ids.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int layoutPrimaryId = 0x7f030029;

  public static final int layoutSecondaryId = 0x7f0300a2;

  public static final int layoutTertiaryId = 0x7f0300bf;

}
