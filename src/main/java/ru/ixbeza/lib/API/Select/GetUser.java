/*
 * Reloads one user's record from the remote service and returns it as a new UserApp through the
 * caller's Callback. start takes an existing user for its id and token, builds a signed body, and
 * sends it with this object as the POST callback. onFinish then parses the first entry of the
 * "users" array in getUser or reports null. getUser fills a freshly created object rather than the
 * one passed to start.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;

public class GetUser implements POST.Callback
{
    private Context mContext;
    private Callback mCallback;

    public GetUser(Context _Context, Callback _Callback)
    {
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext()
    {
        return mContext;
    }

    private Callback getCallback()
    {
        return mCallback;
    }

    public interface Callback
    {
        void onFinish_GetUser(UserApp _User);
    }

    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result)
    {
        // Parsing is skipped when no callback is set, since its only output goes to the callback.
        if (_isOK)
        {
            if (getCallback() != null)
                getUser(_Result);
        }
        else
            if (getCallback() != null)
                retNull();
    }

    public void start(UserApp _User)
    {
        // A null user returns at once, and no callback follows.
        if (_User == null)
            return;

        String URL = "iduser=" + Integer.toString(_User.getID());
        String EncKey = Lib.decryptString("WcZ;Rb586HcCVSUE");

        try
        {
            EncKey = URLEncoder.encode(EncKey, "UTF-8");
            URL += "&key=" + EncKey;
        }
        catch (Exception _Exception)
        {
            return;
        }

        long Time = Lib.currentTime(0);

        URL += "&time=" + Long.toString(Time);

        // The signature covers the encoded key, the time minus 10 and the user id. For a time of
        // 1000 and an id of 42, the signed text is the encoded key followed by "_990_42".
        String SignText = EncKey + "_" + Long.toString(Time - 10) + "_" + Integer.toString(_User.getID());
        String Sign = Lib.encStringSHA1(SignText);

        try
        {
            Sign = URLEncoder.encode(Sign, "UTF-8");
        }
        catch (Exception _Exception)
        {
            return;
        }

        URL += "&sign=" + Sign;

        POST POST = new POST("https://api.appservice.example/work/login/get_user.php", URL, this);

        // The user's current token is attached to the request through POST.setToken.
        POST.setToken(_User.getToken());
        POST.execute();
    }

    private void getUser(Map<String, JSONObject> _Source)
    {
        if ((_Source == null) || (getContext() == null))
        {
            retNull();

            return;
        }

        // Starts from id 0 and sets only the fields present in the response. Absent fields keep
        // UserApp's own values, except score, which falls back to 0.
        UserApp User = new UserApp(0);

        Integer ID;

        JSONObject ObjectUsers = _Source.get("users");

        if (ObjectUsers == null)
        {
            retNull();

            return;
        }

        try
        {
            JSONArray ArrayUsers = ObjectUsers.getJSONArray("users");

            // Only the first user is read. An empty array throws here, and the result is null.
            JSONObject ObjectUser = (JSONObject) ArrayUsers.get(0);

            ID = Lib.getIntegerValueFromJSON(ObjectUser, "id");

            if (ID != null)
                User.setID(ID);

            Integer IDPay = Lib.getIntegerValueFromJSON(ObjectUser, "iduser_pay");

            if (IDPay != null)
                User.setIDPay(IDPay);

            String Nick = Lib.getStringValueFromJSON(ObjectUser, "nick");

            if (Nick != null)
                User.setNick(Nick);

            String IDCountry = Lib.getStringValueFromJSON(ObjectUser, "idcountry");

            if (IDCountry != null)
                User.setIDCountry(IDCountry);

            Integer Score = Lib.getIntegerValueFromJSON(ObjectUser, "score");

            if (Score != null)
                User.setScore(Score);
            else
                User.setScore(0);

            String Token = Lib.getStringValueFromJSON(ObjectUser, "token");

            if (Token != null)
            {
                User.setToken(Token);
                // Receiving a token marks it active on the new user.
                User.setActiveToken(true);
            }

            Long UTCToken = Lib.getLongValueFromJSON(ObjectUser, "utc_token");

            // utc_token is stored only when a token was also present.
            if (Token != null)
                User.setUTCToken(UTCToken);
        }
        catch (Exception _Exception)
        {
            retNull();

            return;
        }

        // The object is filled before this check, but without an id it is discarded and null is
        // reported.
        if (ID == null)
        {
            retNull();

            return;
        }

        if (getCallback() != null)
            getCallback().onFinish_GetUser(User);
    }

    private void retNull()
    {
        if (getCallback() != null)
            getCallback().onFinish_GetUser(null);
    }
}
