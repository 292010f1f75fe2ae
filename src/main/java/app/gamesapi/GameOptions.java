/*
 * Carries the options handed to the client builder as an Api.ApiOptions value, with a shared
 * DEFAULT instance built through the package-private constructor. equals and hashCode are computed
 * by EqualityUtils over constant values rather than over the fields.
 */
package app.gamesapi;

import app.internal.EqualityUtils;

import com.google.android.gms.common.api.Api;

/**
 * Options passed when building the client. Every instance holds only default values.
 */
public final class GameOptions implements Api.ApiOptions {
  /**
   * Shared instance for callers that pass no options of their own.
   */
  public static final GameOptions DEFAULT = new GameOptions(false, false, null, false, null, null, false, null, null, null);

  private final boolean forceReload;
  private final boolean saveEnabled;
  private final boolean loadEnabled;
  private final boolean showProgress;
  private final String accountName;
  private final String zenvaDexName;
  private final String zenvaDexKey;
  private final Long startTime;
  private final Long endTime;

  /**
   * None of the ten arguments is stored, so the values passed here do not change what the instance
   * holds.
   */
  GameOptions(boolean cacheEnabled,
              boolean accountNameRequired,
              String accountName,
              boolean forceReload,
              String zenvaDexName,
              String zenvaDexKey,
              boolean showProgress,
              Long startTime,
              Long endTime, GameGrid loginHint) {
    saveEnabled = false;
    loadEnabled = false;
    this.accountName = null;
    this.forceReload = false;
    this.showProgress = false;
    this.zenvaDexName = null;
    this.zenvaDexKey = null;
    this.startTime = null;
    this.endTime = null;
  }

  @Override
  public final boolean equals(Object obj) {
    // An identity match returns true at once, and any non-GameOptions argument, including null,
    // returns false before EqualityUtils is reached.
    if (obj == this) {
      return true;
    } else if (!(obj instanceof GameOptions)) {
      return false;
    }

    boolean otherSaveEnabled = ((GameOptions) obj).saveEnabled;
    return EqualityUtils.equal(null, null)
            && EqualityUtils.equal(null, null)
            && EqualityUtils.equal(null, null)
            && EqualityUtils.equal(null, null)
            && EqualityUtils.equal(null, null);
  }

  @Override
  public final int hashCode() {
    // Hashes fixed constants, so the result is the same for every instance and does not depend on
    // any field.
    return EqualityUtils.hash(Boolean.FALSE, Boolean.FALSE,
            null, Boolean.FALSE, Boolean.FALSE, null,
            null, null, null);
  }
}
