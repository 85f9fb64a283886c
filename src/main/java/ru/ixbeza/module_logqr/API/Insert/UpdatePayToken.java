/*
 * Requests a new pay token and pay-site address for a user holding a login token, and reports both
 * through its Callback. The validation in start, the signing, the body fields and the parsing in
 * onFinish match GetPayToken step for step. Only the endpoint it posts to and the callback method
 * name differ. Any failure reports null for both values, while success always carries a non-null
 * address, though the pay token itself may be null.
 */
package ru.ixbeza.module_logqr.API.Insert;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_logqr.Const;

public class UpdatePayToken implements POST.Callback {

    public interface Callback {
        /**
         * _isOnline is false whenever start returns before posting. On response paths it is the
         * POST flag.
         */
        void onFinish_UpdatePayToken(boolean _isOnline, String _payToken, String _urlPay);
    }

    // Object
    private Context mContext;
    private Context getContext() { return mContext; }

    // Callback
    private Callback mCallback;
    private Callback getCallback() { return mCallback; }

    // UpdatePayToken
    public UpdatePayToken(Context _Context, Callback _Callback) {
        super();
        mContext  = _Context;
        mCallback = _Callback;
    }

    @Override
    public void onFinish(boolean _isOnline, Map<String, JSONObject> _Result) {

        // Return: Error Network
        if ((_Result == null) || (getContext() == null)) {
            // A null result map or context is reported as a network failure with two nulls.
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
            return;
        }

        // Token
        String mPayToken;
        {
            // The pay token is read from the entry keyed by Const.API_PAY_TOKEN, under the same
            // field name inside it.
            JSONObject mJSON = _Result.get(Const.API_PAY_TOKEN);

            if (mJSON == null) {
                if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
                return;
            }

            try {
                // A null token is not rejected here. Only a parse exception fails this step.
                mPayToken = Lib.getStringValueFromJSON(mJSON, Const.API_PAY_TOKEN);
            } catch (Exception _Ex) {
                if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
                return;
            }
        }

        // URL_Pay
        String mURLPay;
        {
            JSONObject mJSON = _Result.get(Const.API_URL_SITE_PAY);

            // Return: Parsing JSON
            if (mJSON == null) {
                if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
                return;
            }

            try {
                mURLPay = Lib.getStringValueFromJSON(mJSON, Const.API_URL_SITE_PAY);
            } catch (Exception _Ex) {
                if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
                return;
            }

            // A missing address fails the call even after a token was read.
            if (mURLPay == null) {
                if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, null, null);
                return;
            }
        }

        if (getCallback() != null) getCallback().onFinish_UpdatePayToken(_isOnline, mPayToken, mURLPay);


    }

    /**
     * The callback fires synchronously with (false, null, null) when the session or user is null,
     * IDPay is 0 or below, or the login token is null.
     */
    public void start(UserApp _User, String _ID_Session) {
        if (_ID_Session == null) {
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(false, null, null);
            return;
        }
        if (_User == null) {
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(false, null, null);
            return;
        }
        if (_User.getIDPay() <= 0 || _User.getToken() == null) {
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(false, null, null);
            return;
        }

        String mKey = null;
        try {
            // The encoded key is used in both the body and the signature. Failure to produce it
            // stops the request.
            mKey = URLEncoder.encode(Lib.decryptString("WcZ;Rb586HcCVSUE"), "UTF-8");
        } catch (Exception _Ex) {
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(false, null, null);
            return;
        }

        if (mKey == null) {
            if (getCallback() != null) getCallback().onFinish_UpdatePayToken(false, null, null);
            return;
        }

        long mTime = Lib.currentTime(0);
        // The signature joins the key, the time minus 10, the login ID and the session with
        // underscores. It never includes IDPay, which is sent only as the iduser_pay field.
        String mSign = Lib.encStringSHA1(mKey + "_" + Long.toString(mTime - 10L) + "_" + Integer.toString(_User.getID()) + "_" + _ID_Session);

        POST mPost = new POST("https://api.vendor.example/work//pay/update_pay_token.php", "session=" + _ID_Session + "&key=" + mKey + "&iduser=" + Integer.toString(_User.getID()) + "&iduser_pay=" + Integer.toString(_User.getIDPay()) + "&time=" + Long.toString(mTime) + "&sign=" + mSign, this);
        // The login token authorizes the request, so a user without one is rejected earlier.
        mPost.setToken(_User.getToken());
        mPost.execute();
    }
}
