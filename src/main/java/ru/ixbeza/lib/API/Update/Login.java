/*
 * Sends a login request for a user id and device id and turns the reply into a UserApp for the
 * caller. start checks its inputs, builds a form body with a key, a timestamp and a SHA-1
 * signature, and posts it with this object as the POST callback. onFinish then hands a successful
 * reply to getUser, which reads the user object and the payment link. Each failure caught here,
 * and each fully parsed reply, ends in one onFinish_Login call, with null for failure, provided a
 * callback was given.
 */
package ru.ixbeza.lib.API.Update;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;

public class Login implements POST.Callback {
    private Context mContext;
    private Callback mCallback;

    public Login(Context _Context, Callback _Callback) {
        super();
        this.mContext = _Context;
        this.mCallback = _Callback;
    }

    private Context getContext() {
        return this.mContext;
    }

    private Callback getCallback() {
        return this.mCallback;
    }

    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {
        if (_isOK == true) {
            getUser(_Result);
        } else {
            retNull();
        }
    }

    /**
     * A null device id, a null user id, or a user id of zero or less returns null to the callback
     * without sending any request.
     */
    public void start(Integer _IDUser, String _ID_Device) {
        if (_ID_Device == null) {
            retNull();
            return;
        }

        if (_IDUser == null) {
            retNull();
            return;
        }

        if (_IDUser <= 0) {
            retNull();
            return;
        }

        String data = "iddevice=" + _ID_Device;
        data += "&iduser=" + Integer.toString(_IDUser);

        String key = Lib.decryptString("WcZ;Rb586HcCVSUE");
        String keyEncode;
        try {
            keyEncode = URLEncoder.encode(key, "UTF-8");
            data += "&key=" + keyEncode;
        } catch(Exception e) {
            retNull();
            return;
        }

        // The sent time and the signed time differ, because the signature uses time minus 10. For
        // time 1700, user 5 and device "d1", the signed text is the encoded key followed by
        // "_1690_5_d1".
        Long time = Lib.currentTime(0);
        data += "&time=" + Long.toString(time);

        // sign = sha1(key + "_" + (time - 10) + "_" + user id + "_" + device id)
        String sign = keyEncode + "_" + Long.toString(time - 10) + "_" + Integer.toString(_IDUser) + "_" + _ID_Device;
        sign = Lib.encStringSHA1(sign);

        try {
            data += "&sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch(Exception e) {
            retNull();
            return;
        }

        new POST("https://api.sample-vendor.example/work/login/login.php", data, this).execute();
    }

    /**
     * Expects the map entry "users" to hold a "users" array whose first object carries the fields,
     * and the entry "url_pay" to hold a "url_pay" string. An empty array or a wrong type throws
     * inside the try and yields null.
     */
    private void getUser(Map<String, JSONObject> _Source) {
        if (_Source == null || getContext() == null) {
            retNull();
            return;
        }

        UserApp user = new UserApp(0);

        // Поля

        Integer value = null;
        JSONObject users = _Source.get("users");
        if (users == null) {
            retNull();
            return;
        } else {
            try {
                JSONArray array = users.getJSONArray("users");
                JSONObject obj = (JSONObject)array.get(0);

                value = Lib.getIntegerValueFromJSON(obj, "id");
                user.setID(value);

                Integer idPay = Lib.getIntegerValueFromJSON(obj, "iduser_pay");
                if (idPay != null) { user.setIDPay(idPay); }

                String nick = Lib.getStringValueFromJSON(obj, "nick");
                if (nick != null) { user.setNick(nick); }

                String idcountry = Lib.getStringValueFromJSON(obj, "idcountry");
                if (idcountry != null) { user.setIDCountry(idcountry); }

                // The token is stored even when null, but only a present token marks the user
                // active.
                String token = Lib.getStringValueFromJSON(obj, "token");
                user.setToken(token);
                if (token != null) { user.setActiveToken(true); }

                Long longValue = Lib.getLongValueFromJSON(obj, "utc_token");
                user.setUTCToken(longValue);

            } catch (Exception e) {
                retNull();
                return;
            }
        }

        // Ссылка
        users = _Source.get("url_pay");
        if (users == null) {
            retNull();
            return;
        }

        try {
            String stringValue = Lib.getStringValueFromJSON(users, "url_pay");
            if (stringValue != null) {
                user.setURLPay(stringValue);
            }

        } catch (Exception e) {
            retNull();
            return;
        }

        // A reply without an "id" field still gets this far, so this check turns it into a null
        // result after the rest has been parsed.
        if (value == null) {
            retNull();
            return;
        }

        if (getCallback() != null) {
            getCallback().onFinish_Login(user);
        }
    }

    private void retNull() {
        if (getCallback() != null) {
            getCallback().onFinish_Login(null);
        }
    }

    public interface Callback {
        void onFinish_Login(UserApp _User);
    }
}
