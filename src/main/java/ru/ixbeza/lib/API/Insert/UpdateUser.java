/*
 * Sends a user's country and nickname to the server in a signed body with a bearer token and
 * reports the server's integer result. start builds the body and runs POST with this object as
 * callback. onFinish extracts the value with getResult and passes it to the Callback, or null when
 * the entry is missing or cannot be read.
 */
package ru.ixbeza.lib.API.Insert;

import android.content.Context;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;

public class UpdateUser implements POST.Callback {

    private Callback mCallback;
    private Context mContext; // контекст

    // конструктор
    public UpdateUser(Context _Context, Callback _Callback) {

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
     * The same extracted value is passed whether or not the request counted as a success, so a
     * failed call can still report the server's number or null.
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {

        Integer res = this.getResult(_Result);

        if (_isOK) {

            if (this.getCallback() != null) {
                this.getCallback().onFinish_UpdateUser(res);
            }

        } else {
            if (this.getCallback() != null) {
                this.getCallback().onFinish_UpdateUser(res);

            } else {
                this.retNull();
            }
        }

    }

    // старт обновления пользователя
    public void start(UserApp _User) {

        // A null user returns without a request or callback.
        if (_User == null)
            return;

        // The country is sent as given, while the nick goes through Uri.encode.
        String parameters = "iduser=" + Integer.toString(_User.getID()) +
                "&idcountry=" + _User.getIDCountry() +
                "&nick=" + Uri.encode(_User.getNick());

        String key = Lib.decryptString("WcZ;Rb586HcCVSUE");

        try {
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            return;
        }

        parameters = parameters + "&key=" + key;

        long Time = Lib.currentTime(0);

        parameters = parameters + "&time=" + Long.toString(Time);

        // The signature input is the encoded key plus "_" time "_" ID "_" raw nick. For example,
        // time 1000, ID 5 and nick "Bob" give key + "_1000_5_Bob". Unlike NewUser, the time is not
        // shifted here.
        String encStr = "_" + Long.toString(Time) + "_" + Integer.toString(_User.getID()) + "_" + _User.getNick();
        encStr = Lib.encStringSHA1(key + encStr);

        try {
            parameters = parameters + "&sign=" + URLEncoder.encode(encStr, "UTF-8");
        } catch (Exception e) {
            return;
        }


        String url = "https://api.vendor.example/work/login/update_user.php";

        POST iPost = new POST(url, parameters, this);
        // POST adds the Authorization header only when this token is not null.
        iPost.setToken(_User.getToken());
        iPost.execute();

    }

    // получение результата из источника
    private Integer getResult(Map<String, JSONObject> _Source) {

        // Returns null when there is no map, no context or no result entry, or when reading the
        // value throws.
        if ((_Source == null) || (this.getContext() == null)) {
            return null;
        }

        // получаем результат

        JSONObject value = _Source.get("result");
        if (value == null) {
            return null;
        }

        Integer result;

        try {
            result = Lib.getIntegerValueFromJSON(value, "result");
            return result;

        } catch (Exception e) {
            return null;
        }

    }

    // отдаем нулл
    private void retNull() {

        // если есть интерфейс
        if (this.getCallback() != null)
            this.getCallback().onFinish_UpdateUser(null);

    }

    // callback
    public interface Callback {
        void onFinish_UpdateUser(Integer _Result);
    }
}
