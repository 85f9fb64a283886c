/*
 * Sends an error report for a user and device to the server and reports back only whether the
 * request succeeded. start checks and URL-encodes the text, builds a form body and runs a POST
 * task with this object as its callback. POST later calls onFinish on the UI thread, which passes
 * the flag on to the optional Callback.
 */
package ru.ixbeza.lib.API.Insert;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;

public class NewError implements POST.Callback {

    private Callback mCallback;
    private Context mContext; // контекст

    // конструктор
    public NewError(Context _Context, Callback _Callback) {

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
     * The result map is ignored; the flag from POST is true only when the reply's result entry
     * reads as 1. The Callback may be null, so each branch checks it.
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {

        if (_isOK) {
            if (this.getCallback() != null) {
                this.getCallback().onFinish(true);
            }

        } else {
            if (this.getCallback() != null) {
                this.getCallback().onFinish(false);
            }
        }

    }

    // старт создания ошибки
    public void start(int _IDUser, String _DeviceID, String _Text_Error) {

        // Bad input returns at once without starting a request, so the Callback is never called in
        // that case.
        if ((_IDUser <= 0) ||
                (_DeviceID == null) || (_Text_Error == null))
            return;

        // Only the error text is encoded; the device ID goes into the body exactly as given.
        try {
            _Text_Error = URLEncoder.encode(_Text_Error, "UTF-8");
        } catch (Exception e) {
            return;
        }

        String parameters = "iduser=" + Integer.toString(_IDUser) +
                "&iddevice=" + _DeviceID +
                "&text_error=" + _Text_Error;


        // The key from Lib.decryptString is appended without URL encoding here.
        parameters = parameters + "&key=" + Lib.decryptString("WcZ;Rb586HcCVSUE");


        String url = "https://api.vendor.example/work/errors/new_error.php";

        POST iPost = new POST(url, parameters, this);
        iPost.execute();

    }


    // callback
    public interface Callback {
        void onFinish(boolean _isOK);
    }
}
