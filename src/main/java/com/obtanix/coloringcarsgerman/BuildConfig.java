package com.obtanix.coloringcarsgerman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obtanix.coloringcarsgerman";
  public static final String BUILD_TYPE = "release";
  public static final String PURCHASE_STANDART_TRACTOR = "p_tractor_standart";
  public static final String PURCHASE_STANDART_SPACE = "p_space_standart";
  public static final String PURCHASE_STANDART_MOTORBIKE = "p_motorbike_standart";
  public static final String PURCHASE_PREMIUM = "p_premium";
  public static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
  public static final String PURCHASE_STANDART_TRAIN = "p_train_standart";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.18.0.1";
}
