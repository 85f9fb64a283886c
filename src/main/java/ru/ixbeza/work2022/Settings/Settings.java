/*
 * Static helpers that read and write typed values in the app's private "Settings"
 * SharedPreferences file, falling back to per-key defaults. Each getter checks the context and
 * preferences, returns the stored value only when the key exists, and otherwise uses the matching
 * getXxxDefault method. Setters write through an Editor committed with apply(). setDefaultIfEmpty
 * feeds setDefault, which looks up getBooleanDefault and writes the result with setBoolean; only
 * the rules-on-start key is handled this way.
 */
package ru.ixbeza.work2022.Settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings
{
    /** получение настроек по контексту приложения */
    private static SharedPreferences getSettings(Context _Context)
    {
        // A null context yields null, and every caller checks for it before touching the
        // preferences.
        if(_Context == null) return null;
        SharedPreferences settings = _Context.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        return settings;
    }

    /** Метод указывает, отсутствует ли настройка с данным идентификатором. */
    public static boolean isEmpty(Context _Context, String _IDSettings)
    {
        // With no context this reports the setting as present (false), not missing.
        if(_Context == null) return false;
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return false;
        return !settings.contains(_IDSettings);
    }

    /** Если какая-то настройка отсутствует, ей задаётся значение по умолчанию */
    public static void setDefaultIfEmpty(Context _Context)
    {
        if(_Context == null) return;
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return;

        // On first launch the key is absent, so setDefault writes true for it; later launches keep
        // whatever the user stored.
        if(!settings.contains("Settings-OPEN_RULES_APP_WHEN_START_APP")) {setDefault(_Context,"Settings-OPEN_RULES_APP_WHEN_START_APP");}
    }

    /** Задаёт настройке значение по умолчанию */
    public static void setDefault(Context _Context, String _IDSettings)
    {
        if(_Context == null) return;

        switch (_IDSettings)
        {
            // Ids not listed in this switch are ignored and nothing is written.
            case "Settings-OPEN_RULES_APP_WHEN_START_APP": {setBoolean(_Context, "Settings-OPEN_RULES_APP_WHEN_START_APP", getBooleanDefault("Settings-OPEN_RULES_APP_WHEN_START_APP")); break;}
        }
    }

    /** Значения по умолчанию */
    public static boolean getBooleanDefault(String _IDSettings)
    {
        // Example: "Settings-OPEN_RULES_APP_WHEN_START_APP" gives true; any other id gives false.
        boolean value = false;

        switch (_IDSettings)
        {
            case "Settings-OPEN_RULES_APP_WHEN_START_APP": {value = true; break;}
        }

        return value;
    }
    public static String getStringDefault(String _IDSettings)
    {
        // Every id gets the same empty default, because no per-key switch is present.
        String value = "";

        return value;
    }
    public static int getIntDefault(String _IDSettings)
    {
        // Every id gets the same default of 0.
        int value = 0;

        return value;
    }


    public static boolean getBoolean(Context _Context, String _IDSettings)
    {
        if(_Context == null) return getBooleanDefault(_IDSettings);
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return getBooleanDefault(_IDSettings);

        // The stored value is used only when the key exists, so a missing key always falls back to
        // the default. If the key holds a non-boolean value, SharedPreferences.getBoolean throws
        // ClassCastException.
        if(settings.contains(_IDSettings)) {return settings.getBoolean(_IDSettings, getBooleanDefault(_IDSettings));}
        else {return getBooleanDefault(_IDSettings);}
    }

    public static void setBoolean(Context _Context, String _IDSettings, boolean _Value)
    {
        if(_Context == null) return;
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return;
        SharedPreferences.Editor editor = settings.edit();
        if(editor == null) return;
        editor.putBoolean(_IDSettings, _Value);
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    public static int getInt(Context _Context, String _IDSettings)
    {
        if(_Context == null) return getIntDefault(_IDSettings);
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return getIntDefault(_IDSettings);

        if(settings.contains(_IDSettings)) {return settings.getInt(_IDSettings, getIntDefault(_IDSettings));}
        else {return getIntDefault(_IDSettings);}
    }

    public static void setInt(Context _Context, String _IDSettings, int _Value)
    {
        if(_Context == null) return;
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return;
        SharedPreferences.Editor editor = settings.edit();
        if(editor == null) return;
        editor.putInt(_IDSettings, _Value);
        editor.apply();
    }

    public static String getString(Context _Context, String _IDSettings)
    {
        if(_Context == null) return getStringDefault(_IDSettings);
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return getStringDefault(_IDSettings);

        // The stored text is trimmed again on read, so callers never see surrounding whitespace.
        if(settings.contains(_IDSettings)) {return settings.getString(_IDSettings, getStringDefault(_IDSettings)).trim();}
        else {return getStringDefault(_IDSettings);}
    }

    public static void setString(Context _Context, String _IDSettings, String _Value)
    {
        if(_Context == null) return;
        SharedPreferences settings = getSettings(_Context);
        if(settings == null) return;
        SharedPreferences.Editor editor = settings.edit();
        if(editor == null) return;
        // The value is trimmed before storing. For example, "  abc " is saved as "abc".
        editor.putString(_IDSettings, _Value.trim());
        editor.apply();
    }
}
