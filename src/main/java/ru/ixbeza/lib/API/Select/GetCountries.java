/*
 * Retrieves the country list from the remote service and returns it as Country objects through the
 * caller's Callback. start builds a signed request body and sends it with this object as the POST
 * callback. onFinish then parses the "countries" result in getCountries or reports null. Read
 * failures report null for the whole list, while records lacking an id or a name are only skipped.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.Country;

public class GetCountries implements POST.Callback
{
    private Context mContext;
    private Callback mCallback;
    private ArrayList<Country> mCountries = new ArrayList<Country>();

    public GetCountries(Context _Context, Callback _Callback)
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
        void onFinish_GetCountries(ArrayList<Country> _Countries);
    }

    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result)
    {
        if (_isOK)
            getCountries(_Result);
        else
            if (getCallback() != null)
                getCallback().onFinish_GetCountries(null);
    }


    /**
     * The body starts with "&key=" and then gains the time and the sign, so the parameters go in
     * the order key, time, sign.
     */
    public void start()
    {
        String EncKey = Lib.decryptString("WcZ;Rb586HcCVSUE");
        String URL;

        try
        {
            // The key is URL-encoded here, and this encoded form is also what goes into the
            // signature text below.
            EncKey = URLEncoder.encode(EncKey, "UTF-8");
            URL = "&key=" + EncKey;
        }
        catch (Exception _Exception)
        {
            // If encoding throws, start returns without sending, and the callback is never called.
            return;
        }

        long Time = Lib.currentTime(0);

        URL += "&time=" + Long.toString(Time);

        // The signature covers the encoded key and the time minus 20, not the time that is sent.
        // For a time of 1000, the signed text is the encoded key followed by "_980".
        String SignText = EncKey + "_" + Long.toString(Time - 20);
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

        POST POST = new POST("https://api.appservice.example/work/lib/get_countries.php", URL, this);
        POST.execute();
    }

    private void getCountries(Map<String, JSONObject> _Source)
    {
        if ((_Source == null) || (getContext() == null))
        {
            retNull();

            return;
        }

        // As with components, the map holds a JSONObject under "countries" whose own "countries"
        // key carries the array.
        JSONObject ObjectCountries = _Source.get("countries");

        if (ObjectCountries == null)
        {
            retNull();

            return;
        }

        JSONArray ArrayCountries;

        try
        {
            ArrayCountries = ObjectCountries.getJSONArray("countries");
        }
        catch (Exception _Exception)
        {
            retNull();

            return;
        }

        if (ArrayCountries == null)
        {
            retNull();

            return;
        }

        mCountries = new ArrayList<Country>();

        for (int Count = 0; Count < ArrayCountries.length(); Count++)
        {
            JSONObject ObjectCountry;

            try
            {
                // A non-object element throws on the cast and ends the whole parse with null.
                ObjectCountry = (JSONObject) ArrayCountries.get(Count);
            }
            catch (Exception _Exception)
            {
                retNull();

                return;
            }

            if (ObjectCountry == null)
                continue;

            String ID;
            String Name;

            try
            {
                ID = Lib.getStringValueFromJSON(ObjectCountry, "id");
                Name = Lib.getStringValueFromJSON(ObjectCountry, "name");
            }
            catch (Exception _Exception)
            {
                retNull();

                return;
            }

            // Countries are kept in server order, with the id held as a string.
            if ((ID == null) || (Name == null))
                continue;

            Country Country = new Country(ID);

            Country.setName(Name);

            mCountries.add(Country);
        }

        // An empty array yields an empty list rather than null.
        if (getCallback() != null)
            getCallback().onFinish_GetCountries(mCountries);
    }

    private void retNull()
    {
        if (getCallback() != null)
            getCallback().onFinish_GetCountries(null);
    }
}
