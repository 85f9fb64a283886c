/*
 * Stores app settings as key-value pairs in the private SharedPreferences file named "Settings",
 * through static getters and setters for boolean, int and String values. Each getter falls back to
 * a per-key default when the context is null or the key is absent. Each setter does nothing
 * without a context. Four boolean keys have built-in defaults, which setDefaultIfEmpty writes so
 * later reads find stored values. Setters use apply, so writes reach disk asynchronously, but
 * later reads in the same process already see them.
 */
package ru.ixbeza.lib.Settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
  private static SharedPreferences getSettings(Context _Context) {
    if (_Context == null) return null;
    else return _Context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
  }

  /**
   * Reports whether the key is missing; with a null context it returns false, the same answer as
   * for a key that is present.
   */
  public static boolean isEmpty(Context _Context, String _IDSettings) {
    if (_Context == null) return false;

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return false;
    else return !mSettings.contains(_IDSettings);
  }

  /**
   * Only writes keys that are missing, so values the user already changed survive repeated calls.
   */
  public static void setDefaultIfEmpty(Context _Context) {
    if (_Context == null) return;

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return;

    if (!mSettings.contains("Settings-IS_CONFIRM_NICK")) setDefault(_Context, "Settings-IS_CONFIRM_NICK");
    if (!mSettings.contains("Settings-OPEN_INFO_APP_WHEN_START_APP")) setDefault(_Context, "Settings-OPEN_INFO_APP_WHEN_START_APP");
    if (!mSettings.contains("Settings-SOUND")) setDefault(_Context, "Settings-SOUND");
    if (!mSettings.contains("Settings-AD")) setDefault(_Context, "Settings-AD");
  }

  /**
   * Any key outside the four cases is ignored and nothing is written.
   */
  public static void setDefault(Context _Context, String _IDSettings) {
    if (_Context == null) return;

    switch (_IDSettings) {
      case "Settings-IS_CONFIRM_NICK":
        setBoolean(_Context, "Settings-IS_CONFIRM_NICK", getBooleanDefault("Settings-IS_CONFIRM_NICK"));
        break;
      case "Settings-OPEN_INFO_APP_WHEN_START_APP":
        setBoolean(_Context, "Settings-OPEN_INFO_APP_WHEN_START_APP", getBooleanDefault("Settings-OPEN_INFO_APP_WHEN_START_APP"));
        break;
      case "Settings-SOUND":
        setBoolean(_Context, "Settings-SOUND", getBooleanDefault("Settings-SOUND"));
        break;
      case "Settings-AD":
        setBoolean(_Context, "Settings-AD", getBooleanDefault("Settings-AD"));
        break;
    }
  }

  /**
   * Keys not listed here, including any mistyped name, default to false.
   */
  public static boolean getBooleanDefault(String _IDSettings) {
    switch (_IDSettings) {
      case "Settings-IS_CONFIRM_NICK":
      case "Settings-OPEN_INFO_APP_WHEN_START_APP": return false;
      case "Settings-SOUND":
      case "Settings-AD": return true;
    }

    return false;
  }

  /**
   * The contains check means a stored false comes back as false, while an absent key falls back to
   * getBooleanDefault; for "Settings-SOUND" that is true.
   */
  public static boolean getBoolean(Context _Context, String _IDSettings) {
    if (_Context == null) return getBooleanDefault(_IDSettings);

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return getBooleanDefault(_IDSettings);

    if (mSettings.contains(_IDSettings)) return mSettings.getBoolean(_IDSettings, getBooleanDefault(_IDSettings));
    else return getBooleanDefault(_IDSettings);
  }

  public static void setBoolean(Context _Context, String _IDSettings, boolean _Value) {
    if (_Context == null) return;

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return;

    SharedPreferences.Editor mEditor = mSettings.edit();
    if (mEditor == null) return;

    mEditor.putBoolean(_IDSettings, _Value);
    mEditor.apply();
  }

  /**
   * Every int key defaults to 0, whatever its name.
   */
  public static int getIntDefault(String _IDSettings) {
    return 0;
  }

  public static int getInt(Context _Context, String _IDSettings) {
    if (_Context == null) return getIntDefault(_IDSettings);

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return getIntDefault(_IDSettings);

    if (mSettings.contains(_IDSettings)) return mSettings.getInt(_IDSettings, getIntDefault(_IDSettings));
    else return getIntDefault(_IDSettings);
  }

  public static void setInt(Context _Context, String _IDSettings, int _Value) {
    if (_Context == null) return;

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return;

    SharedPreferences.Editor mEditor = mSettings.edit();
    if (mEditor == null) return;

    mEditor.putInt(_IDSettings, _Value);
    mEditor.apply();
  }

  public static String getStringDefault(String _IDSettings) {
    return "";
  }

  /**
   * Stored strings are trimmed on read as well as on write, and a missing key returns the empty
   * default.
   */
  public static String getString(Context _Context, String _IDSettings) {
    if (_Context == null) return getStringDefault(_IDSettings);

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return getStringDefault(_IDSettings);

    if (mSettings.contains(_IDSettings)) return mSettings.getString(_IDSettings, getStringDefault(_IDSettings)).trim();
    else return getStringDefault(_IDSettings);
  }

  /**
   * _Value must be non-null because it is trimmed before storing; "  abc " is saved as "abc".
   */
  public static void setString(Context _Context, String _IDSettings, String _Value) {
    if (_Context == null) return;

    SharedPreferences mSettings = getSettings(_Context);
    if (mSettings == null) return;

    SharedPreferences.Editor mEditor = mSettings.edit();
    if (mEditor == null) return;

    mEditor.putString(_IDSettings, _Value.trim());
    mEditor.apply();
  }
}
