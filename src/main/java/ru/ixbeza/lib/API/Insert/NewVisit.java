/*
 * Records a login visit for a user with OS and app versions, authenticated by the user's token,
 * and reports only whether it succeeded. start builds the body and runs POST with this object as
 * callback, and onFinish passes the flag on to the optional Callback.
 */
package ru.ixbeza.lib.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.User.UserApp;

public class NewVisit implements POST.Callback {

    private Callback mCallback;
    private Context mContext; // контекст

    public NewVisit(Context _Context, Callback _Callback) {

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
     * The flag is true only when the reply's result entry reads as 1; the map is not used.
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

    // старт создания визита
    public void start(UserApp _User, String _VersionOS, String _VersionApp, int _VersionCode) {

        // Bad input returns without a request, so no callback follows.
        if ((_User == null) || (_VersionOS == null) || (_VersionApp == null))
            return;

        // The version strings are not encoded and are sent exactly as given.
        String parameters = "iduser=" + Integer.toString(_User.getID()) +
                "&version_os=" + _VersionOS +
                "&version_app=" + _VersionApp +
                "&num_version_app=" + Integer.toString(_VersionCode);

        String url = "https://api.vendor.example/work/login/new_visit.php";

        POST iPost = new POST(url, parameters, this);
        // The token has to be set before execute so that POST can add it as the Authorization
        // header.
        iPost.setToken(_User.getToken());
        iPost.execute();


    }


    // callback
    public interface Callback {
        void onFinish(boolean _isOK);
    }
}
