/*
 * Shows a single storage-permission screen, locked to portrait, and returns result code 10004 to
 * its caller. The Grant button calls Permissions.Storage.grant and sets mClickedGrant. Back
 * finishes at once with 10004. After a tap, the next onResume or onRequestPermissionsResult checks
 * the storage permission. If it is held, the screen finishes with 10004, and the flag is cleared
 * either way. PermissionsGrantActivity uses 10004 to refresh its storage checkbox.
 */
package ru.ixbeza.lib.Permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ixbeza.lib.R;

public class PermissionStorageActivity extends Activity {

    private Context		 mContext;
    private Activity	 mActivity;

    /**
     * Set only by a Grant tap and cleared by the next resume or permission result, so those
     * callbacks act only on a request started here.
     */
    private boolean mClickedGrant = false;


    private Context getContext()		{return mContext;}
    private Activity getActivity()	{return mActivity;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_storage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    private void	init() {
        mActivity	= this;
        mContext	= this;

        int NotActiveColor = getResources().getColor(R.color.colorNotActive);

        ((ImageView)findViewById(R.id.imageBackgroud)).setColorFilter(NotActiveColor);

        initButtons();
    }

    private void	initButtons() {

        Button		_NewButton;

        _NewButton	= (Button)findViewById(R.id.ButtonGrant);
        _NewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.Storage.grant(getActivity());
                setClickedGrant(true);
            }
        });
        // The button is hidden when storage is already granted, because tapping it would request
        // nothing new.
        if (Permissions.Storage.isGranted(this))
            _NewButton.setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.ButtonBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result code reporting the storage screen back to the caller
                setResult(10004);
                finish();
            }
        });
    }

    private void	setClickedGrant(boolean _Value) {
        mClickedGrant = _Value;
    }

    private boolean isClickedGrant() {
        return mClickedGrant;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isClickedGrant()) {
            if (Permissions.Storage.isGranted(getContext())) {
                setResult(10004);
                finish();
            }
            // Cleared whether or not access was given, so a refusal keeps the screen open without
            // repeating the check on later resumes.
            setClickedGrant(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results that arrive without a pending Grant tap leave the screen untouched.
        if (!isClickedGrant())
            return;

        if (Permissions.Storage.isGranted(getContext())) {
            setResult(10004);
            finish();
        }
        setClickedGrant(false);
    }
}
