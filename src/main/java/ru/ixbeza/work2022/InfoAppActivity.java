/*
 * Shows app information: version, support email, site, privacy policy and license agreement, plus
 * a checkbox for opening this screen when the app starts. onCreate reads the mode extra, binds
 * views, fills them from values stored in Settings, then starts GetInfoModule for MODULE_CODE; its
 * onFinish callback replaces each non-null value on screen and stores it, so the next opening
 * shows it before any reply arrives. The checkbox state is saved by the close button and again in
 * onDestroy.
 */
package ru.ixbeza.work2022;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.ixbeza.lib.API.Select.GetInfoModule;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.module_scanqr.Settings.Settings;

public class InfoAppActivity extends Activity implements GetInfoModule.Callback {

    private Activity mActivity;
    private Context mContext;
    private CheckBox mCheckBoxOpenWhenAppStart;

    private TextView mTextViewEmailSupport;
    private TextView mTextViewSite;
    private TextView mTextViewPrivacyPolicy;
    private TextView mTextViewLicenseAgreement;
    private TextView mTextViewVersion;

    /**
     * 0 until onCreate reads the intent; 1 means start mode and 2 menu mode.
     */
    private int ModeActivity = 0;

    private Activity getActivity() {
        return mActivity;
    }

    private Context getContext() {
        return mContext;
    }

    private CheckBox getCheckBoxOpenWhenAppStart() {
        return mCheckBoxOpenWhenAppStart;
    }

    private TextView getTextViewEmailSupport() {
        return mTextViewEmailSupport;
    }

    private TextView getTextViewSite() {
        return mTextViewSite;
    }

    private TextView getTextViewPrivacyPolicy() {
        return mTextViewPrivacyPolicy;
    }

    private TextView getTextViewLicenseAgreement() {
        return mTextViewLicenseAgreement;
    }

    private TextView getTextViewVersion() {
        return mTextViewVersion;
    }

    private boolean isModeStart() {
        return ModeActivity == Const.MODE_INFO_APP_ACTIVITY_START;
    }

    private boolean isModeMenu() {
        return ModeActivity == Const.MODE_INFO_APP_ACTIVITY_MENU;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_app);
        // Defaults to 0 when the extra is missing, so neither isModeStart nor isModeMenu is true.
        ModeActivity = getIntent().getIntExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, 0);
        // init must run before setViewsValue, which reads the fields it assigns.
        init();

        setViewsValue();

       // Started after the stored values are shown, so the screen already has text while the
       // request runs; onFinish then overwrites it.
       new GetInfoModule(this, this).start(Const.MODULE_CODE);

    }

    private void init() {
        mActivity = this;
        mContext = this;
        mCheckBoxOpenWhenAppStart = (CheckBox) findViewById(R.id.checkboxOpenWhenStartApp);
        mTextViewEmailSupport = (TextView) findViewById(R.id.textviewEmailSupport);
        mTextViewSite = (TextView) findViewById(R.id.textviewSite);
        mTextViewPrivacyPolicy = (TextView) findViewById(R.id.textviewPrivacyPolicy);
        mTextViewLicenseAgreement = (TextView) findViewById(R.id.textviewLicenseAgreement);
        mTextViewVersion = (TextView) findViewById(R.id.textviewVersion);
        initButtons();
    }

    private void initButtons() {

        Button mButtonClose = findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                // 8 is returned as the result code, not a request code, so the caller sees it in
                // resultCode.
                setResult(Const.RETURN_FROM_INFO_APP_ACTIVITY);
                finish();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving here also keeps the checkbox state when the screen is left without the close
        // button, for example by the back key.
        save();
    }

    private void setViewsValue() {
        getTextViewVersion().setText(Lib.getVersionName(getContext()));
        // Keys are literal strings and must match those used in save and onFinish exactly, or
        // stored values are not found.
        getCheckBoxOpenWhenAppStart().setChecked(Settings.getBoolean(getContext(), "Settings-OPEN_INFO_APP_WHEN_START_APP"));
        getTextViewEmailSupport().setText(Settings.getString(getContext(), "SETTINGS_EMAIL_SUPPORT"));
        getTextViewSite().setText(Settings.getString(getContext(), "Settings-URL_SITE"));
        getTextViewPrivacyPolicy().setText(Settings.getString(getContext(), "SETTINGS_URL_PRIVACY_POLICY"));
        getTextViewLicenseAgreement().setText(Settings.getString(getContext(), "SETTINGS_URL_LICENSE_AGREEMENT"));
    }

    /**
     * Always returns true; only the checkbox is saved, since the text fields come from stored
     * settings or onFinish.
     */
    private boolean save() {
        Settings.setBoolean(getContext(), "Settings-OPEN_INFO_APP_WHEN_START_APP", getCheckBoxOpenWhenAppStart().isChecked());
        return true;
    }

    @Override
    public void onFinish(String _URLSite, String _URLLicenseAgreement, String _URLPrivacyPolicy, String _EmailSupport) {
        if (_URLSite != null && getTextViewSite() != null) {
            getTextViewSite().setText(_URLSite);
            Settings.setString(getContext(), "Settings-URL_SITE", _URLSite);
        }
        if (_URLLicenseAgreement != null && getTextViewLicenseAgreement() != null) {
            getTextViewLicenseAgreement().setText(_URLLicenseAgreement);
            Settings.setString(getContext(), "SETTINGS_URL_LICENSE_AGREEMENT", _URLLicenseAgreement);
        }
        if (_URLPrivacyPolicy != null && getTextViewPrivacyPolicy() != null) {
            getTextViewPrivacyPolicy().setText(_URLPrivacyPolicy);
            Settings.setString(getContext(), "SETTINGS_URL_PRIVACY_POLICY", _URLPrivacyPolicy);
        }
        if (_EmailSupport != null && getTextViewEmailSupport() != null) {
            getTextViewEmailSupport().setText(_EmailSupport);
            Settings.setString(getContext(), "SETTINGS_EMAIL_SUPPORT", _EmailSupport);
        }

    }


}
