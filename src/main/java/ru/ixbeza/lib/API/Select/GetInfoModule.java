/*
 * Loads a module's Site, La, Pp and Support strings from the remote service and delivers them
 * through the caller's Callback. start posts the module code with this object as the POST
 * callback. onFinish parses the answer in getInfo or reports four nulls. A missing top-level entry
 * aborts with nulls, while a value that fails to read or decode only leaves that one string null.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.R;

public class GetInfoModule implements POST.Callback
{
    private Context mContext;
    private Callback mCallback;

    public GetInfoModule(Context _Context, Callback _Callback)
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
        void onFinish(String _Site, String _La, String _Pp, String _Support);
    }

    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result)
    {
        // Transport failure and parse failure reach the caller in the same form, with all four
        // arguments null.
        if (_isOK)
            getInfo(_Result);
        else
            retNull();
    }

    public void start(String _CodeModule)
    {
        // The module code goes into the body unencoded.
        POST POST = new POST("https://api.appservice.example/mapps/components/get_info_module.php", "idmodule=" + _CodeModule, this);
        POST.execute();
    }

    private void getInfo(Map<String, JSONObject> _Source)
    {
        if ((_Source == null) || (getContext() == null))
        {
            retNull();

            return;
        }

        // Both site variants are read regardless, and this language code then picks one of them.
        String Language = getContext().getResources().getString(R.string.CodeLanguage);

        if (Language == null)
        {
            retNull();

            return;
        }

        // Each value sits in its own JSONObject under a key that repeats inside it, for example
        // "site_ru" within "site_ru". The entries are checked in the order site_ru, site_en, la,
        // pp, support, and the first missing one stops parsing with nulls.
        JSONObject ObjectSiteRu = _Source.get("site_ru");

        if (ObjectSiteRu == null)
        {
            retNull();

            return;
        }

        String SiteRu = null;

        try
        {
            // Values arrive URL-encoded and are decoded as UTF-8. Any exception here leaves SiteRu
            // null but parsing goes on, so the caller may get a null site next to real values.
            SiteRu = URLDecoder.decode(Lib.getStringValueFromJSON(ObjectSiteRu, "site_ru"), "UTF-8");
        }
        catch (Exception _Exception)
        {
            // Пока оставляем пустым.
        }

        JSONObject ObjectSiteEn = _Source.get("site_en");

        if (ObjectSiteEn == null)
        {
            retNull();

            return;
        }

        String SiteEn = null;

        try
        {
            SiteEn = URLDecoder.decode(Lib.getStringValueFromJSON(ObjectSiteEn, "site_en"), "UTF-8");
        }
        catch (Exception _Exception)
        {
            // Пока оставляем пустым.
        }

        String Site = null;

        // Because matches compares the whole string, only an exact "ru" or "en" selects a site.
        // Any other language passes a null Site.
        if (Language.matches("ru"))
            Site = SiteRu;
        else
            if (Language.matches("en"))
                Site = SiteEn;

        JSONObject ObjectLA = _Source.get("la");

        if (ObjectLA == null)
        {
            retNull();

            return;
        }

        String La = null;

        try
        {
            La = URLDecoder.decode(Lib.getStringValueFromJSON(ObjectLA, "la"), "UTF-8");
        }
        catch (Exception _Exception)
        {
            // Пока оставляем пустым.
        }

        JSONObject ObjectPP = _Source.get("pp");

        if (ObjectPP == null)
        {
            retNull();

            return;
        }

        String Pp = null;

        try
        {
            Pp = URLDecoder.decode(Lib.getStringValueFromJSON(ObjectPP, "pp"), "UTF-8");
        }
        catch (Exception _Exception)
        {
            // Пока оставляем пустым.
        }

        JSONObject ObjectSupport = _Source.get("support");

        if (ObjectSupport == null)
        {
            retNull();

            return;
        }

        String Support = null;

        try
        {
            Support = URLDecoder.decode(Lib.getStringValueFromJSON(ObjectSupport, "support"), "UTF-8");
        }
        catch (Exception _Exception)
        {
            // Пока оставляем пустым.
        }

        // The arguments follow the interface order: site, La, Pp, Support.
        if (getCallback() != null)
            getCallback().onFinish(Site, La, Pp, Support);
    }

    private void retNull()
    {
        if (getCallback() != null)
            getCallback().onFinish(null, null, null, null);
    }
}
