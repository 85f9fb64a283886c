/*
 * Registers or logs in a device user on the server and turns the reply into a UserApp. start
 * builds a signed form body from device, country and optional user IDs and runs it through POST
 * with this object as its callback. onFinish then either parses the reply in getUser or calls
 * retNull. For each reply the Callback, if set, gets one call: a filled UserApp on success and
 * null on any failure. When start rejects its input, no request is made and no call follows.
 */
package ru.ixbeza.lib.API.Insert;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;

public class NewUser implements POST.Callback {

    private Context mContext; // контекст
    private Callback mCallback;

    public NewUser(Context _Context, Callback _Callback) {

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

    /**
     * The flag is true only when the reply's result entry reads as 1, so a reply that carries user
     * rows but another result value still ends in null.
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {

        if (_isOK) {
            this.getUser(_Result);

        } else {
            this.retNull();
        }

    }

    // старт создания пользователя
    public void start(Integer _IDUser, Integer _IDUserPay, String _Build_ID, String _ID_Device, String _ID_Country, String _DeviceInfo) {

        // A missing required string returns without a request or callback.
        if ((_ID_Device == null) || ((_ID_Country == null) || (_DeviceInfo == null)))
            return;

        // Country and device info go through Uri.encode, but the device ID is sent as given. The
        // control number is written with Double.toString, so 212 goes out as "212.0".
        String parameters = "iddevice=" + _ID_Device +
                "&version_os=" + Integer.toString(Build.VERSION.SDK_INT) +
                "&idcountry=" + Uri.encode(_ID_Country) +
                "&deviceinfo=" + Uri.encode(_DeviceInfo) +
                "&control_number_for_encrypt=" + Double.toString(212);

        // Null and 0 both mean absent, so these IDs are left out of the body rather than sent as
        // 0.
        if (_IDUser != null)
            if (_IDUser != 0)
                parameters = parameters + "&iduser=" + Integer.toString(_IDUser);

        if (_IDUserPay != null)
            if (_IDUserPay != 0)
                parameters = parameters + "&iduser_pay=" + Integer.toString(_IDUserPay);

        if (_Build_ID != null)
            parameters = parameters + "&idbuild=" + _Build_ID;

        String key = Lib.decryptString("WcZ;Rb586HcCVSUE");

        try {
            // This encoded key is both sent and used as the start of the signature input below.
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            return;
        }

        parameters = parameters + "&key=" + key;

        long Time = Lib.currentTime(0);

        parameters = parameters + "&time=" + Long.toString(Time);

        // The signature input is the encoded key followed by "_", the time minus 10 and "_" plus
        // the device ID, hashed by Lib.encStringSHA1. For example, time 1000 and device "abc" give
        // key + "_990_abc", while the body still carries time=1000.
        String encStr = "_" + Long.toString(Time - 10) + "_" + _ID_Device;
        encStr = Lib.encStringSHA1(key + encStr);

        try {
            parameters = parameters + "&sign=" + URLEncoder.encode(encStr, "UTF-8");
        } catch (Exception e) {
            return;
        }

        String url = "https://api.vendor.example/work/login/new_user.php";

        POST iPost = new POST(url, parameters, this);
        iPost.execute();

    }

    // полуение пользователя из источника
    private void getUser(Map<String, JSONObject> _Source) {

        // A null context fails the parse even though nothing else here reads it.
        if ((_Source == null) || (this.getContext() == null)) {
            this.retNull();
            return;
        }

        // Starts from UserApp(0) and fills only the fields the reply supplies; absent fields keep
        // what that constructor sets.
        UserApp user = new UserApp(0);

        // получаем пользователя

        JSONObject value = _Source.get("users");
        // POST stores each reply object under its first key, so the array is read again under the
        // same name inside that object.
        if (value == null) {
            this.retNull();
            return;
        }

        JSONArray users;
        JSONObject singleRow;

        Integer key = null;
        Integer idUserPay;
        Long timeToken;

        String nick;
        String IDCountry;
        String token;

        try {

            users = value.getJSONArray("users");
            // Only the first row is used; an empty array throws and ends in retNull.
            singleRow = (JSONObject) users.get(0);

            key = Lib.getIntegerValueFromJSON(singleRow, "id");
            if (key != null) {
                user.setID(key);
            }

            idUserPay = Lib.getIntegerValueFromJSON(singleRow, "iduser_pay");
            if (idUserPay != null) {
                user.setIDPay(idUserPay);
            }

            nick = Lib.getStringValueFromJSON(singleRow, "nick");
            if (nick != null) {
                user.setNick(nick);
            }


            IDCountry = Lib.getStringValueFromJSON(singleRow, "idcountry");
            if (IDCountry != null) {
                user.setIDCountry(IDCountry);
            }

            token = Lib.getStringValueFromJSON(singleRow, "token");
            if (token != null) {
                user.setToken(token);
                // Receiving a token also marks it active.
                user.setActiveToken(true);
            }

            timeToken = Lib.getLongValueFromJSON(singleRow, "utc_token");
            if (token != null) {
                user.setUTCToken(timeToken);
            }

        } catch (Exception e) {
            this.retNull();
            return;
        }

        // получаем ссылку на пл. сист.
        value = _Source.get("url_pay");
        // Without a url_pay entry the whole result is dropped, even after the user row parsed.
        if (value == null) {
            this.retNull();
            return;
        }

        String URL_Pay;

        try {

            URL_Pay = Lib.getStringValueFromJSON(value, "url_pay");
            if (URL_Pay != null) {
                user.setURLPay(URL_Pay);
            }

        } catch (Exception e) {
            this.retNull();
            return;
        }

        // A user ID is required; a row without id is discarded and the Callback receives null.
        if (key == null) {
            this.retNull();
            return;
        }

        if (this.getCallback() != null)
            this.getCallback().onFinish_NewUser(user);

    }

    // отдаем нулл
    private void retNull() {

        // если есть интерфейс
        if (this.getCallback() != null)
            this.getCallback().onFinish_NewUser(null);

    }

    // callback
    public interface Callback {
        /**
         * Receives null on any failure, including a failed request.
         */
        void onFinish_NewUser(UserApp _User);
    }
}
