/*
 * Static typed helpers over one private SharedPreferences file named by Const.SETTINGS, with a
 * default for each key. A read returns the stored value when the key exists, and otherwise the
 * value from the matching get*Default method. With a null Context, reads also return defaults and
 * writes do nothing. setDefaultIfEmpty seeds the five known keys only where they are missing,
 * going through setDefault, which picks the typed setter for each key. Writes use apply(), so they
 * change the in-memory map at once and reach disk later without reporting errors.
 */
package ru.ixbeza.module_scanqr.Settings;

import static ru.ixbeza.module_scanqr.Const.CURRENT_VERSION_SQLITE;
import static ru.ixbeza.module_scanqr.Const.SETTINGS;
import static ru.ixbeza.module_scanqr.Const.SETTINGS_CURRENT_VERSION_SQLITE;
import static ru.ixbeza.module_scanqr.Const.SETTINGS_EMAIL_SUPPORT;
import static ru.ixbeza.module_scanqr.Const.SETTINGS_URL_LICENSE_AGREEMENT;
import static ru.ixbeza.module_scanqr.Const.SETTINGS_URL_PRIVACY_POLICY;
import static ru.ixbeza.module_scanqr.Const.SETTINGS_URL_SITE;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings
{
    // Получаем настройки
    private static SharedPreferences getSettings(Context _Context)
    {
        // A null Context yields null, and every caller checks for it.
        if (_Context == null) return null;

        return _Context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    ///////////////////
    // IS EMPTY
    ///////////////////
    public static boolean isEmpty(Context _Context, String _IDSettings)
    {
        // A null Context counts as "not empty", so a caller that seeds on isEmpty writes nothing.
        if (_Context == null) return false;
        SharedPreferences settings = getSettings(_Context);
        if (settings == null) return false;
        return !settings.contains(_IDSettings);
    }

    ///////////////////
    // DEFAULT
    ///////////////////
    // Устанавливаем если пусто
    public static void setDefaultIfEmpty(Context _Context)
    {
        if (_Context == null) return;
        SharedPreferences settings = getSettings(_Context);
        if (settings == null) return;

        // CURRENT_VERSION_SQLITE
        if (!settings.contains(SETTINGS_CURRENT_VERSION_SQLITE))
        {
            setDefault(_Context, SETTINGS_CURRENT_VERSION_SQLITE);
        }

        // URL_SITE
        if (!settings.contains(SETTINGS_URL_SITE))
        {
            setDefault(_Context, SETTINGS_URL_SITE);
        }

        // EMAIL_SUPPORT
        if (!settings.contains(SETTINGS_EMAIL_SUPPORT))
        {
            setDefault(_Context, SETTINGS_EMAIL_SUPPORT);
        }

        // SETTINGS_URL_PRIVACY_POLICY
        if (!settings.contains(SETTINGS_URL_PRIVACY_POLICY))
        {
            setDefault(_Context, SETTINGS_URL_PRIVACY_POLICY);
        }

        // URL_LICENSE_AGREEMENT
        if (!settings.contains(SETTINGS_URL_LICENSE_AGREEMENT))
        {
            setDefault(_Context, SETTINGS_URL_LICENSE_AGREEMENT);
        }
    }

    // Установливаем настройки
    public static void setDefault(Context _Context, String _IDSettings)
    {
        if (_Context == null) return;

        // A switch on a String throws NullPointerException for a null key. Keys not listed here
        // are silently ignored.
        switch (_IDSettings)
        {
            case SETTINGS_CURRENT_VERSION_SQLITE:
                // This is the only integer key. It is stored as CURRENT_VERSION_SQLITE, that is 1,
                // while the other four keys are strings.
                setInt(_Context, SETTINGS_CURRENT_VERSION_SQLITE, getIntDefault(SETTINGS_CURRENT_VERSION_SQLITE));
                break;
            case SETTINGS_URL_SITE:
                setString(_Context, SETTINGS_URL_SITE, getStringDefault(SETTINGS_URL_SITE));
                break;
            case SETTINGS_EMAIL_SUPPORT:
                setString(_Context, SETTINGS_EMAIL_SUPPORT, getStringDefault(SETTINGS_EMAIL_SUPPORT));
                break;
            case SETTINGS_URL_PRIVACY_POLICY:
                setString(_Context, SETTINGS_URL_PRIVACY_POLICY, getStringDefault(SETTINGS_URL_PRIVACY_POLICY));
                break;
            case SETTINGS_URL_LICENSE_AGREEMENT:
                setString(_Context, SETTINGS_URL_LICENSE_AGREEMENT, getStringDefault(SETTINGS_URL_LICENSE_AGREEMENT));
                break;
        }
    }

    ///////////////////
    // BOOLEAN
    ///////////////////
    public static boolean getBooleanDefault(String _IDSettings)
    {
        // The switch is empty, so every boolean key defaults to false.
        switch (_IDSettings)
        {
        }

        return false;
    }

    public static boolean getBoolean(Context _Context, String _IDSettings)
    {
        if (_Context == null) return getBooleanDefault(_IDSettings);
        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return getBooleanDefault(_IDSettings);
        // The contains check sends a missing key to the default. A key stored with a different
        // type makes SharedPreferences.getBoolean throw ClassCastException.
        if (mPrefs.contains(_IDSettings))
        {
            return mPrefs.getBoolean(_IDSettings, getBooleanDefault(_IDSettings));
        }
        else
        {
            return getBooleanDefault(_IDSettings);
        }
    }

    public static void setBoolean(Context _Context, String _IDSettings, boolean _Value)
    {
        if (_Context == null) return;

        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return;

        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        if (mPrefsEditor == null) return;

        mPrefsEditor.putBoolean(_IDSettings, _Value);
        // apply() returns at once, and a failed disk write is not reported to the caller.
        mPrefsEditor.apply();
    }

    ///////////////////
    // INT
    ///////////////////
    public static int getIntDefault(String _IDSettings)
    {
        switch (_IDSettings)
        {
            case SETTINGS_CURRENT_VERSION_SQLITE:
                return CURRENT_VERSION_SQLITE;
        }

        // Any key other than the version key defaults to 0.
        return 0;
    }

    public static int getInt(Context _Context, String _IDSettings)
    {
        if (_Context == null) return getIntDefault(_IDSettings);
        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return getIntDefault(_IDSettings);
        if (mPrefs.contains(_IDSettings))
        {
            // For example, if "Settings-CURRENT_VERSION_SQLITE" was never written, getInt returns
            // 1 from getIntDefault.
            return mPrefs.getInt(_IDSettings, getIntDefault(_IDSettings));
        }
        else
        {
            return getIntDefault(_IDSettings);
        }
    }

    public static void setInt(Context _Context, String _IDSettings, int _Value)
    {
        if (_Context == null) return;

        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return;

        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        if (mPrefsEditor == null) return;

        mPrefsEditor.putInt(_IDSettings, _Value);
        mPrefsEditor.apply();
    }


    ///////////////////
    // STRING
    ///////////////////
    public static String getStringDefault(String _IDSettings)
    {
        switch (_IDSettings)
        {
            case SETTINGS_URL_SITE:
            case SETTINGS_EMAIL_SUPPORT:
            case SETTINGS_URL_PRIVACY_POLICY:
            case SETTINGS_URL_LICENSE_AGREEMENT:
                // These keys and unknown keys alike default to the empty string.
                return "";
        }

        return "";
    }

    public static String getString(Context _Context, String _IDSettings)
    {
        if (_Context == null) return getStringDefault(_IDSettings);
        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return getStringDefault(_IDSettings);
        if (mPrefs.contains(_IDSettings))
        {
            // Values are trimmed on read, so a stored " a " comes back as "a". Because setString
            // also trims, values written through this class are already trimmed.
            return mPrefs.getString(_IDSettings, getStringDefault(_IDSettings)).trim();
        }
        else
        {
            return getStringDefault(_IDSettings);
        }
    }

    public static void setString(Context _Context, String _IDSettings, String _Value)
    {
        if (_Context == null) return;

        SharedPreferences mPrefs = getSettings(_Context);
        if (mPrefs == null) return;

        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        if (mPrefsEditor == null) return;

        // _Value must be non-null, because trim() is called before anything is written.
        mPrefsEditor.putString(_IDSettings, _Value.trim());
        mPrefsEditor.apply();
    }


}                     // END
