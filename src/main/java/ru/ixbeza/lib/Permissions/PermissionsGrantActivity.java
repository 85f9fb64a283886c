/*
 * Collects the storage and camera permissions in one portrait screen. The screen finishes with
 * result code 10009 once Permissions.isCheckAll reports that everything is granted. init wires the
 * help icons, the Grant button and the two checkboxes, then initList hides the rows the device
 * does not need or already has. Help icons and the Grant button open the per-permission screens
 * through showGrantActivity. Their result codes, 10004 and 10008, return through onActivityResult,
 * which resyncs the matching checkbox. onResume and onActivityResult both end in checkPermissions,
 * so coming back from any screen or prompt can close this one.
 */
package ru.ixbeza.lib.Permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ixbeza.lib.R;

public class PermissionsGrantActivity extends Activity {

    public Activity mActivity;
    public Context	mContext;

    private Button  mButtonGrant;

    private ImageView mButtonHelpLocation;
    private ImageView mButtonHelpContacts;
    private ImageView mButtonHelpPhone;
    private ImageView mButtonHelpStorage;
    private ImageView mButtonHelpRunApp;
    private ImageView mButtonHelpOverlay;
    private ImageView mButtonHelpDoNotDisturb;
    private ImageView mButtonHelpCamera;

    private LinearLayout mContainerStorage;
    private LinearLayout mContainerCamera;
    private LinearLayout mContainerLocation;
    private LinearLayout mContainerContacts;
    private LinearLayout mContainerPhone;
    private LinearLayout mContainerRunApp;
    private LinearLayout mContainerOverlay;
    private LinearLayout mContainerDoNotDisturb;

    private CheckBox    mCheckBoxStorage;
    private CheckBox    mCheckBoxCamera;

    private Context getContext()		{return mContext;}
    private Activity getActivity()	{return mActivity;}
    private Button getButtonGrant() {return mButtonGrant;}

    private LinearLayout getContainerStorage() {return mContainerStorage;}
    private LinearLayout getContainerCamera() {return mContainerCamera;}

    private ImageView getButtonHelpLocation() {return mButtonHelpLocation;}
    private ImageView getButtonHelpContacts() {return mButtonHelpContacts;}
    private ImageView getButtonHelpPhone() {return mButtonHelpPhone;}
    private ImageView getButtonHelpStorage() {return mButtonHelpStorage;}
    private ImageView getButtonHelpRunApp() {return mButtonHelpRunApp;}
    private ImageView getButtonHelpOverlay() {return mButtonHelpOverlay;}
    private ImageView getButtonHelpDoNotDisturb() {return mButtonHelpDoNotDisturb;}
    private ImageView getButtonHelpCamera() {return mButtonHelpCamera;}

    private CheckBox getCheckBoxStorage() {return mCheckBoxStorage;}
    private CheckBox getCheckBoxCamera() {return mCheckBoxCamera;}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_grant);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both boxes are resynced on every resume because grant state can change while another
        // screen or a system prompt is in front.
        refreshCheckBox(Permissions.Storage.REQUEST_CODE);
        refreshCheckBox(Permissions.Camera.REQUEST_CODE);

        checkPermissions();
    }

    @Override
    protected void onActivityResult(int _RequestCode, int _ResultCode, Intent data) {
        super.onActivityResult(_RequestCode, _ResultCode, data);

        // result codes returned by the storage and camera screens
        if (_ResultCode == 10004)
            refreshCheckBox(Permissions.Storage.REQUEST_CODE);
        if (_ResultCode == 10008)
            refreshCheckBox(Permissions.Camera.REQUEST_CODE);

        // Runs for any result code, so returning from either screen can finish this one once all
        // permissions are held.
        checkPermissions();
    }

    private void	init() {
        mContext    = this;
        mActivity	= this;

        initButtons();
        initCheckBoxs();
        initList();
    }

    /**
     * Rows are looked up once and cached. A row is visible only when the device needs that
     * permission and it is not yet granted. This runs only from init, so rows shown here stay
     * visible on later resumes even after the grant succeeds.
     */
    private void	initList() {
        if (mContainerStorage == null) mContainerStorage = (LinearLayout)findViewById(R.id.ContainerStorage);
        if (mContainerStorage != null) {
            if (Permissions.Storage.isNeedByDevice() && !Permissions.Storage.isGranted(getContext()))
                mContainerStorage.setVisibility(View.VISIBLE);
            else
                mContainerStorage.setVisibility(View.GONE);
        }

        if (mContainerCamera == null) mContainerCamera = (LinearLayout)findViewById(R.id.ContainerCamera);
        if (mContainerCamera != null) {
            if (Permissions.Camera.isNeedByDevice() && !Permissions.Camera.isGranted(getContext()))
                mContainerCamera.setVisibility(View.VISIBLE);
            else
                mContainerCamera.setVisibility(View.GONE);
        }
    }

    /**
     * Every view is null-checked, so a layout without one of these ids just skips that control
     * instead of failing.
     */
    private void	initButtons() {

        mButtonHelpStorage = (ImageView)findViewById(R.id.ButtonHelpStorage);
        if (mButtonHelpStorage != null) {
            mButtonHelpStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Permissions.Storage.showGrantActivity(getActivity());
                }
            });
        }

        mButtonHelpCamera = (ImageView)findViewById(R.id.ButtonHelpCamera);
        if (mButtonHelpCamera != null) {
            mButtonHelpCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Permissions.Camera.showGrantActivity(getActivity());
                }
            });
        }

        mButtonGrant = (Button)findViewById(R.id.ButtonGrant);
        if (mButtonGrant != null) {
            mButtonGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the permissions in a fixed order, storage before camera, opening one
                    // screen per tap and returning. Only when both are held does the tap fall
                    // through to checkPermissions.
                    if (!Permissions.Storage.isGranted(getContext())) {
                        Permissions.Storage.showGrantActivity(getActivity());
                        return;
                    }
                    if (!Permissions.Camera.isGranted(getContext())) {
                        Permissions.Camera.showGrantActivity(getActivity());
                        return;
                    }

                    checkPermissions();
                }
            });
        }
    }

    /**
     * Each box starts at the current grant state. By the time onClick runs, Android has already
     * toggled the box, so isChecked gives the state the user asked for. Asking for a missing
     * permission starts a grant request. Asking to clear one only resyncs the box, since a tap
     * cannot revoke anything.
     */
    private void	initCheckBoxs() {

        mCheckBoxStorage = (CheckBox)findViewById(R.id.checkboxPermissionStorage);
        if (mCheckBoxStorage != null) {
            mCheckBoxStorage.setChecked(Permissions.Storage.isGranted(getContext()));
            mCheckBoxStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCheckBoxStorage().isChecked()) {
                        if (Permissions.Storage.isGranted(v.getContext())) getCheckBoxStorage().setChecked(true);
                        else {
                            // The box stays unticked until the permission actually arrives. The
                            // resync in onResume ticks it after a successful grant.
                            getCheckBoxStorage().setChecked(false);
                            Permissions.Storage.grant(getActivity());
                        }

                    } else {
                        // Unchecking cannot revoke a permission, so the box is reset to the real
                        // state, which ticks it again when storage is held.
                        refreshCheckBox(Permissions.Storage.REQUEST_CODE);
                    }

                    checkPermissions();
                }
            });

        }
        mCheckBoxCamera = (CheckBox)findViewById(R.id.checkboxPermissionCamera);
        if (mCheckBoxCamera != null) {
            mCheckBoxCamera.setChecked(Permissions.Camera.isGranted(getContext()));
            mCheckBoxCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCheckBoxCamera().isChecked()) {
                        if (Permissions.Camera.isGranted(v.getContext())) getCheckBoxCamera().setChecked(true);
                        else {
                            getCheckBoxCamera().setChecked(false);
                            Permissions.Camera.grant(getActivity());
                        }
                    } else {
                        // Same as for storage: the box snaps back to whatever
                        // Permissions.Camera.isGranted reports.
                        refreshCheckBox(Permissions.Camera.REQUEST_CODE);
                    }

                    checkPermissions();
                }
            });

        }
    }

    /**
     * Called after every box tap, Grant tap, resume and activity result. When isCheckAll is false,
     * the screen simply stays open.
     */
    private void	checkPermissions() {
        if (Permissions.isCheckAll(getContext())) {
            // result code signalling that every permission is granted
            setResult(10009);
            finish();
        }
    }

    /**
     * Takes a request code as a selector. Storage.REQUEST_CODE or Camera.REQUEST_CODE resyncs that
     * checkbox with isGranted, and any other value does nothing. The case labels compile only
     * while both codes are distinct compile-time constants.
     */
    private void	refreshCheckBox(int _Permission) {
        switch (_Permission) {
            case Permissions.Storage.REQUEST_CODE : {
                if (getCheckBoxStorage()   != null) getCheckBoxStorage().setChecked(Permissions.Storage.isGranted(getContext()));
                break;
            }
            case Permissions.Camera.REQUEST_CODE : {
                if (getCheckBoxCamera()   != null) getCheckBoxCamera().setChecked(Permissions.Camera.isGranted(getContext()));
                break;
            }
        }
    }
}
