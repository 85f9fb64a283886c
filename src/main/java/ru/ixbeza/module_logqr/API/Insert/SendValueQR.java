/*
 * Posts a session id for the user's pay account and returns an integer result code through its
 * Callback. Unlike the pay-token requests, it identifies and signs with IDPay alone and authorizes
 * with the stored pay token instead of the login token. start therefore needs a pay token already
 * on the user. Every local, network or parse failure reports Const.QR_SEND_ERR. Otherwise the
 * caller receives whatever integer the server put under "result".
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

public class SendValueQR implements POST.Callback {

    public interface Callback {
        /**
         * _valCallback is the server's "result" integer, or QR_SEND_ERR on any failure.
         */
        void onFinish_SendValueQR(boolean _isOnline, int _valCallback);
    }

    // Object
    private Context mContext;
    private Context getContext() { return mContext; }

    // Callback
    private Callback mCallback;
    private Callback getCallback() { return mCallback; }

    // SendValueQR
    public SendValueQR(Context _Context, Callback _Callback) {
        super();
        mContext  = _Context;
        mCallback = _Callback;
    }

    @Override
    public void onFinish(boolean _isOnline, Map<String, JSONObject> _Result) {

        // Return: Error Network
        if ((_Result == null) || (getContext() == null)) {
            // A null result map or context counts as a send error, with the POST online flag
            // passed through.
            if (getCallback() != null) getCallback().onFinish_SendValueQR(_isOnline, Const.QR_SEND_ERR);
            return;
        }

        // valCallsback
        Integer mvalCallback;
        {
            // The code is read from the "result" entry, both as the map key and as the field
            // inside it.
            JSONObject mJSON = _Result.get("result");

            if (mJSON == null) {
                if (getCallback() != null) getCallback().onFinish_SendValueQR(_isOnline, Const.QR_SEND_ERR);
                return;
            }

            try {
                mvalCallback = Lib.getIntegerValueFromJSON(mJSON, "result");
            } catch (Exception _Ex) {
                if (getCallback() != null) getCallback().onFinish_SendValueQR(_isOnline, Const.QR_SEND_ERR);
                return;
            }
            // A null integer is treated the same as a missing entry.
            if (mvalCallback == null) {
                if (getCallback() != null) getCallback().onFinish_SendValueQR(_isOnline, Const.QR_SEND_ERR);
                return;
            }
        }

        if (getCallback() != null) getCallback().onFinish_SendValueQR(_isOnline, mvalCallback);
    }

    public void start(UserApp _User, String _ID_Session) {
        if (_ID_Session == null) {
            if (getCallback() != null) getCallback().onFinish_SendValueQR(false, Const.QR_SEND_ERR);
            return;
        }
        if (_User == null) {
            if (getCallback() != null) getCallback().onFinish_SendValueQR(false, Const.QR_SEND_ERR);
            return;
        }
        // The check requires the pay token, not the login token, because that is the token
        // attached below.
        if (_User.getIDPay() <= 0 || _User.getPayToken() == null) {
            if (getCallback() != null) getCallback().onFinish_SendValueQR(false, Const.QR_SEND_ERR);
            return;
        }

        String mKey = null;
        try {
            mKey = URLEncoder.encode(Lib.decryptString("WcZ;Rb586HcCVSUE"), "UTF-8");
        } catch (Exception _Ex) {
            if (getCallback() != null) getCallback().onFinish_SendValueQR(false, Const.QR_SEND_ERR);
            return;
        }

        if (mKey == null) {
            if (getCallback() != null) getCallback().onFinish_SendValueQR(false, Const.QR_SEND_ERR);
            return;
        }

        long mTime = Lib.currentTime(0);
        // IDPay takes the place of the login ID here. For example, time 1000, pay ID 7 and session
        // s sign key_7_s with 990 in between, giving key_990_7_s.
        String mSign = Lib.encStringSHA1(mKey + "_" + Long.toString(mTime - 10L) + "_" + Integer.toString(_User.getIDPay()) + "_" + _ID_Session);

        // The iduser field carries IDPay, and no separate pay-ID field is sent.
        POST mPost = new POST("https://api.vendor.example/pay//payments/new_pay_access.php", "session=" + _ID_Session + "&key=" + mKey + "&iduser=" + Integer.toString(_User.getIDPay()) + "&time=" + Long.toString(mTime) + "&sign=" + mSign, this);
        // The pay token authorizes this request.
        mPost.setToken(_User.getPayToken());
        mPost.execute();
    }
}
