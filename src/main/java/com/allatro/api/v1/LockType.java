package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * Lock vendors as serialized by Gson; the wire name is the annotated value, not the constant name,
 * so renaming a constant does not change the JSON.
 */
public enum LockType {
  /**
   * Kilt Lock.
   */
  @SerializedName("kilt_lock") KILT_LOCK,
  /**
   * Assa Abloy Lock.
   */
  @SerializedName("assa_abloy_lock") ASSA_ABLOY_LOCK,
  /**
   * SALTO Lock
   */
  @SerializedName("salto_lock") SALTO_LOCK,
  /**
   * Haefele Lock
   */
  @SerializedName("haefele_lock") HAEFELE_LOCK,
  /**
   * DORMAKABA Lock
   */
  @SerializedName("dormakaba_lock") DORMAKABA_LOCK,
  /**
   * MIWA Lock
   */
  @SerializedName("miwa_lock") MIWA_LOCK,
  /**
   * Onity Lock
   */
  @SerializedName("onity_lock") ONITY_LOCK
}
