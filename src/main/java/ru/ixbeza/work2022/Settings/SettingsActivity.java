/*
 * A portrait-only screen with two switches, sound and ads. On creation it loads their states from
 * ru.ixbeza.lib.Settings.Settings under the keys "Settings-SOUND" and "Settings-AD", and writes
 * them back when Save is pressed. Save and Back each close the screen with a different result
 * code, and Back writes nothing.
 */
package ru.ixbeza.work2022.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

/** Окно задания настроек Приложения. */
public class SettingsActivity extends Activity
{
    private Activity mActivity;
    private Context mContext;

    private Activity getActivity() {return mActivity;}
    private Context getContext() {return mContext;}

    private SwitchCompat mViewSwitchSound;
    private SwitchCompat getViewSound() {return mViewSwitchSound;}

    private SwitchCompat mViewSwitchAd;
    private SwitchCompat getViewAd() {return mViewSwitchAd;}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before init() calls findViewById, otherwise the switches would be
        // null.
        setContentView(R.layout.activity_settings);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // init() must run before setViewsValue(), which uses the switch fields it fills.
        init();
        setViewsValue();
    }

    private void init()
    {
        mActivity=this;
        mContext=this;

        mViewSwitchSound=(SwitchCompat)findViewById(R.id.switchSound);
        mViewSwitchAd=(SwitchCompat)findViewById(R.id.switchAd);

        initButtons();
    }

    private void initButtons()
    {
        ((Button) findViewById(R.id.buttonSave)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // save() always returns true, so pressing Save always sets the result and closes.
                if(save())
                {
                    // Result code 7 differs from the code Back sends, so the caller can tell a
                    // save from a cancel.
                    setResult(7);
                    finish();
                }
            }
        });

        ((LinearLayout) findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back closes without saving, so switch changes made here are dropped.
                setResult(Const.RETURN_FROM_SETTINGS_ACTIVITY);
                finish();
            }
        });
    }

    private void setViewsValue()
    {
        // Reads go through the library class ru.ixbeza.lib.Settings.Settings, not the Settings
        // class in this package.
        getViewSound().setChecked(ru.ixbeza.lib.Settings.Settings.getBoolean(getContext(), "Settings-SOUND"));
        getViewAd().setChecked(ru.ixbeza.lib.Settings.Settings.getBoolean(getContext(), "Settings-AD"));
    }

    private boolean save()
    {
        // Each switch's current checked state is passed to the library setter under the same key
        // it was loaded from.
        ru.ixbeza.lib.Settings.Settings.setBoolean(getContext(), "Settings-SOUND", getViewSound().isChecked());
        ru.ixbeza.lib.Settings.Settings.setBoolean(getContext(), "Settings-AD", getViewAd().isChecked());

        return true;
    }
}
