package app.gameservices;

/**
 * 同期方向.
 */
public enum SyncDirection {
  /** クラウドからローカルへのコピー. */
  CLOUD_TO_LOCAL,
  /** ローカルからクラウドへのコピー. */
  LOCAL_TO_CLOUD,
  /** 同期作業をしない. */
  NOT_NOW;
}
