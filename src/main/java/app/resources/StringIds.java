/*
 * Holds two fixed integer constants named as string resource ids.
 */
package app.resources;

public abstract class StringIds {
  public static final int stringPrimaryId = 0x7f06005c;

  public static final int stringSecondaryId = 0x7f06005d;

}
