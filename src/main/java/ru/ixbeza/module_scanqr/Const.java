/*
 * Shared compile-time constants for the scanning module. They cover the generated barcode size,
 * the Codabar character sets, the SharedPreferences keys that Settings reads and writes, and the
 * request codes for activity results.
 */
package ru.ixbeza.module_scanqr;

public class Const
{
    public static final String PACKAGE_NAME = "ru.ixbeza.work2022";

    /**
     * Generator uses this as the bitmap width and passes it to BarCode.getHeight to derive the
     * height.
     */
    public static final int BARCODE_WIDTH = 512;
    public static final int COUNT_VALUE_DEG_BY_AVG_POSITION = 20;

    // ITF
    public static final double ITF_PER_WIDTH = 3.662259817123413;

    // EAN
    public static final double EAN_PER_WIDTH = 1.2795917987823486;

    // By Default
    public static final double DEFAULT_PER_WIDTH = 1.5;

    //CODABAR
    public static String CODABAR_AVAILABLE_LETTER = "ABCD";
    public static String CODABAR_AVAILABLE_SYMBOLS = "ABCD0123456789-$:/.+";
    public static String CODEBAR_DIGITS = "0123456789";

    // Настройки
    public static final String SETTINGS = "Settings";
    /**
     * Built from the SETTINGS prefix, so the stored key is "Settings-CURRENT_VERSION_SQLITE". The
     * keys for email and the two policy URLs below carry no prefix.
     */
    public static final String SETTINGS_CURRENT_VERSION_SQLITE = SETTINGS + "-CURRENT_VERSION_SQLITE"; // CURRENT_VERSION_SQLITE
    /**
     * Settings.getIntDefault returns this value, and setDefaultIfEmpty seeds it when the key is
     * missing.
     */
    public static final int CURRENT_VERSION_SQLITE = 1; // ТЕКУЩАЯ ВЕРСИЯ SQLITE
    public static final String SETTINGS_URL_SITE = SETTINGS + "-URL_SITE"; // URL_SITE
    public static final String SETTINGS_EMAIL_SUPPORT = "SETTINGS_EMAIL_SUPPORT"; // EMAIL_SUPPORT
    public static final String SETTINGS_URL_PRIVACY_POLICY = "SETTINGS_URL_PRIVACY_POLICY"; // URL_PRIVACY_POLICY
    public static final String SETTINGS_URL_LICENSE_AGREEMENT = "SETTINGS_URL_LICENSE_AGREEMENT"; // URL_LICENSE_AGREEMENT

    public static final int SOUND_SNAPSHOT = 1;

    // Возвраты из Activity
    public static final int RETURN_FROM_CAMERA_ACTIVITY = 1;
    /**
     * Request codes are compared in onActivityResult, so each must differ from the others in use.
     */
    public static final int RETURN_FROM_SETTINGS_ACTIVITY = 7;

}                           // END
