/*
 * Base class for cloud-saved records backed by a JSONObject that holds updateTime and updateUUID
 * next to subclass keys. One constructor wraps JSON that was already parsed; the other builds
 * fresh JSON from the two values. Subclasses write their own keys through the put helpers, which
 * reject the two reserved keys, and read them through the opt helpers, which return the default on
 * any failure. toJsonString serializes the record, and the match methods compare its identity with
 * another time and UUID.
 */
package app.gameservices;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudData {

  public static final Companion Companion = new Companion();

  private final long updateTime;
  private final String updateUUID;

  private final JSONObject json;

  /**
   * The JSONObject is kept by reference. updateTime falls back to 0 and updateUUID to null when a
   * key is missing or cannot be converted.
   */
  protected CloudData(JSONObject jsonObject) {
    json = jsonObject;
    updateTime = optLong(json, "updateTime", 0);
    updateUUID = optString(json, "updateUUID", null);
  }

  public final boolean matchesUUID(String updateUUID) {
    // The argument's equals is called, so a null argument throws NullPointerException, while a
    // null stored UUID just gives false.
    return updateUUID.equals(this.updateUUID);
  }

  public abstract boolean isFromNewerVersion();

  public final boolean matchesTimeAndUUID(long updateTime, String updateUUID) {
    // The time is compared first, and the UUIDs only when the times match. Against a stored (5,
    // "a"), the call (5, "a") gives true, while (6, "a") gives false without reading the UUID.
    return updateTime != this.updateTime ? false : updateUUID.equals(this.updateUUID);
  }

  public abstract boolean hasSameData(CloudData other);

  protected final boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
    boolean result = defaultValue;
    // Any exception, such as a missing key, the wrong type or a null object, is swallowed and the
    // default is returned. The other opt helpers follow the same pattern.
    try {
      result = jsonObject.getBoolean(key);
    } catch (Exception ignored) {
    }
    return result;
  }

  protected final int optInt(JSONObject jsonObject, String key, int defaultValue) {
    int result = defaultValue;
    try {
      result = jsonObject.getInt(key);
    } catch (Exception ignored) {
    }
    return result;
  }

  public final String toJsonString() {
    return json.toString();
  }

  protected final long optLong(JSONObject jsonObject, String key, long defaultValue) {
    long result = defaultValue;
    try {
      result = jsonObject.getLong(key);
    } catch (Exception ignored) {
    }
    return result;
  }

  protected final String optString(JSONObject jsonObject, String key, String defaultValue) {
    String result = defaultValue;
    try {
      result = jsonObject.getString(key);
    } catch (Exception ignored) {
    }
    return result;
  }

  public final long getUpdateTime() {
    return updateTime;
  }


  public final String getUpdateUUID() {
    return updateUUID;
  }

  /**
   * org.json drops a key whose value is null, so a null updateUUID leaves no key and parsing the
   * JSON again gives null.
   */
  public CloudData(long updateTime, String updateUUID) throws JSONException {
    json = new JSONObject();
    this.updateTime = updateTime;
    this.updateUUID = updateUUID;
    json.put("updateTime", updateTime);
    json.put("updateUUID", updateUUID);
  }

  protected final void putInt(String key, int value) throws JSONException {
    // Refusing the reserved keys keeps the JSON from disagreeing with the final updateTime and
    // updateUUID fields. Every put helper applies the same guard.
    if (key.equals("updateTime") || key.equals("updateUUID")) {
      throw new IllegalArgumentException("key:" + key + " value:" + value);
    }
    json.put(key, value);
  }

  protected final void putLong(String key, long value) throws JSONException {
    if (key.equals("updateTime") || key.equals("updateUUID")) {
      throw new IllegalArgumentException("key:" + key + " value:" + value);
    }
    json.put(key, value);
  }

  protected final void putObject(String key, Object value) throws JSONException {
    if (key.equals("updateTime") || key.equals("updateUUID")) {
      throw new IllegalArgumentException("key:" + key + " value:" + value);
    }
    json.put(key, value);
  }

  protected final void putBoolean(String key, boolean value) throws JSONException {
    if (key.equals("updateTime") || key.equals("updateUUID")) {
      throw new IllegalArgumentException("key:" + key + " value:" + value);
    }
    json.put(key, value);
  }

  @Override
  public String toString() {
    return toJsonString();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
