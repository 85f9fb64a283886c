/*
 * Shared values for the QR-login module: result codes for QR sends, activity return codes, and the
 * JSON names that the pay-token requests read from server responses.
 */
package ru.ixbeza.module_logqr;

public class Const {

    public static final String PACKAGE_NAME                   = "ru.ixbeza.work2022";

    /**
     * SendValueQR reports this code for every failure it detects itself.
     */
    public static final int    QR_SEND_ERR                    = -2;        // Ошибка отправки QR
    public static final int    QR_UNKNOWN                     = -8;
    public static final int    QR_OUTDATED                    = -9;

    public static final int   RETURN_FROM_PAYMENT_ACTIVITY    = 2;
    public static final int   RETURN_FROM_LOG_RES_ACTIVITY    = 3;

    /**
     * Each name is used both as the key into the result map and as the field read inside that
     * entry.
     */
    public final static String API_PAY_TOKEN                 = "pay_token";
    public final static String API_URL_SITE_PAY              = "url_pay";

}
