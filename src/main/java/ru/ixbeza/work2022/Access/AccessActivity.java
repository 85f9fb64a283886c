/*
 * Shows a screen where the user passed in through the launching Intent can start a QR scan, but
 * only once that user has a pay token. onCreate reads the user, binds the views and, if there is
 * no pay token, hides the execute button and asks UpdatePayToken for one. onFinish_UpdatePayToken
 * stores the token and pay URL, refreshes the info text and shows the button again. onStart and
 * onResume request a login token while the user has none, and onFinish_Login passes the result
 * back into the user. The execute button opens ScanQRActivity with the user when camera permission
 * is granted, and otherwise asks for that permission.
 */
package ru.ixbeza.work2022.Access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_logqr.API.Insert.UpdatePayToken;
import ru.ixbeza.module_logqr.Access.ScanQRActivity;
import ru.ixbeza.work2022.R;

public class AccessActivity extends Activity implements Login.Callback, UpdatePayToken.Callback {
	
	private UserApp mUserApp;
	private Context mContext;
	private Activity mActivity;

	private int mColorNotActive = 0;
	private int mColorActive = 0;

	private Toolbar mToolBar;

	private ImageView mCameraIcon;
	private RadioButton mRadioButtonCamera;

	private Button mButtonExecute;
	private TextView mTextViewMessageInfo;
	
	private Context getContext() {
		return mContext;
	}

	private Activity getActivity() {
		return mActivity;
	}

	private Toolbar getToolBar() {
		return mToolBar;
	}

	private ImageView getCameraIcon() {
		return mCameraIcon;
	}

	private RadioButton getRadioButtonCamera() {
		return mRadioButtonCamera;
	}

	private Button getButtonExecute() {
		return mButtonExecute;
	}

	private TextView getTextViewMessageInfo() {
		return mTextViewMessageInfo;
	}

	private int getColorActive() {
		return mColorActive;
	}

	private int getColorNotActive() {
		return mColorNotActive;
	}

	/**
	 * Gives 0 when no user was passed in, so callers get a number instead of a
	 * NullPointerException.
	 */
	private int getIDUser() {
		if (mUserApp == null) {
			return 0;
		}

		return mUserApp.getID();
	}

	private UserApp getUserApp() {
		return mUserApp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access);

		// Without the user extra the method returns before init, so no listeners are attached and
		// the view fields stay null; the null checks in the getters' callers cover this case.
		if ((mUserApp = (UserApp) getIntent().getSerializableExtra(Const.PARAMETER_ACTIVITY_USER)) == null) {
			return;
		}

		init();

		// The button stays hidden until onFinish_UpdatePayToken succeeds, so a scan cannot start
		// without a pay token.
		if (mUserApp.getPayToken() == null) {
			if (getButtonExecute() != null)
				getButtonExecute().setVisibility(View.GONE);

			// The token is the "device_" prefix followed by whatever Lib.randomString6 returns.
			String deviceToken = "device_" + Lib.randomString6();

			new UpdatePayToken(getContext(), this).start(mUserApp, deviceToken);
		}

	}

	/**
	 * Sets the colors before initButtons because initButtons applies mColorNotActive and
	 * mColorActive straight away.
	 */
	private void init() {
		mContext = this;
		mActivity = this;

		mColorActive = getResources().getColor(R.color.colorActive);
		mColorNotActive = getResources().getColor(R.color.colorNotActive);

		mToolBar = findViewById(R.id.ToolBar);
		
		initButtons();
	}

	private void initButtons() {
		mCameraIcon = findViewById(R.id.iconCamera);

		mCameraIcon.setColorFilter(mColorNotActive);

		mRadioButtonCamera = findViewById(R.id.radioButtonCamera);
		mRadioButtonCamera.setTextColor(mColorNotActive);

		// Checks the camera radio button so getSelectedItem returns 1 and the execute button acts
		// on the first tap.
		selectItem(1);


		mRadioButtonCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(1);
				setTextButtonExecute();
			}
		});

		// Must be assigned before initInfo, which does nothing while this view is null.
		mTextViewMessageInfo = findViewById(R.id.textviewInfo);

		initInfo();

		LinearLayout buttonInfo = findViewById(R.id.buttonInfo);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTextViewMessageInfo() != null) {
					if (getTextViewMessageInfo().getVisibility() == View.VISIBLE) {
						hideMessageInfo();
					} else {
						showMessageInfo();
					}
				}

			}
		});

		mButtonExecute = findViewById(R.id.buttonExecute);
		mButtonExecute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only item 1 (camera) has an action; with no checked item the tap is ignored.
				if (getSelectedItem() == 1) {
					if (getUserApp()==null) {
						return;
					}
					if (checkPermissionCamera()) {
						Intent ScanQRCodeIntent = new Intent(v.getContext(), ScanQRActivity.class);
						ScanQRCodeIntent.putExtra(Const.PARAMETER_ACTIVITY_USER, getUserApp());
						// Request code 1; onActivityResult only forwards to super, so the scan
						// result is not handled here.
						startActivityForResult(ScanQRCodeIntent, 1);
					} else {
						Permissions.Camera.grant(getActivity());
					}
				}
			}
		});

		((LinearLayout) findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tells the caller that the user came back from this screen on purpose.
				setResult(ru.ixbeza.work2022.Const.RETURN_FROM_ACCESS_ACTIVITY);
				finish();
			}
		});

	}

	/**
	 * Sets the text only once the pay URL is known; otherwise the layout's own text stays. For
	 * example, a URL of "X" gives "X." followed by the MessageInfoLogQR string.
	 */
	private void initInfo() {
		if (getTextViewMessageInfo() != null) {
			if (getUserApp() != null) {
				if (getUserApp().getURLPay() != null) {
					getTextViewMessageInfo().setText(getUserApp().getURLPay() + "." + getResources().getString(R.string.MessageInfoLogQR));
				}
			}
		}
	}

	/**
	 * Leaves the button text empty when no item is selected.
	 */
	private void setTextButtonExecute(){
		String _Text = "";

		if (getSelectedItem()==1) {
			_Text = getContext().getResources().getString(R.string.Scan);
		}
		if (getButtonExecute()!=null) {
			getButtonExecute().setText(_Text);
		}
	}

	private void setActiveItem(ImageView _ImageView, RadioButton _RadioButton) {
		if (_ImageView == null || _RadioButton == null) {
			return;
		}
		_ImageView.setColorFilter(getColorActive());
		_RadioButton.setActivated(true);
		_RadioButton.setChecked(true);
		_RadioButton.setTextColor(getColorActive());
	}

	private void setNotActiveItem(ImageView _ImageView, RadioButton _RadioButton) {
		if (_ImageView == null || _RadioButton == null) {
			return;
		}
		_ImageView.setColorFilter(getColorNotActive());
		_RadioButton.setActivated(false);
		_RadioButton.setChecked(false);
		_RadioButton.setTextColor(getColorNotActive());
	}

	private void selectItem(int _Item) {
		if (_Item == 1) {
			setActiveItem(getCameraIcon(), getRadioButtonCamera());
		}
	}

	/**
	 * Returns 1 while the camera radio button is checked and 0 otherwise, including before it is
	 * bound.
	 */
	private int getSelectedItem() {
		if (getRadioButtonCamera() != null) {
			if (getRadioButtonCamera().isChecked()) {
				return 1;
			}
		}
		return 0;
	}

	private void hideMessageInfo() {
		if (getTextViewMessageInfo() != null)
			getTextViewMessageInfo().setVisibility(View.GONE);
	}

	private void showMessageInfo() {
		if (getTextViewMessageInfo() != null)
			getTextViewMessageInfo().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart and onResume both run when the screen first shows, so the request can repeat if
		// the token has not arrived yet; the flag is cleared before each request.
		if (mUserApp != null) {
			if (mUserApp.getToken() == null) {
				mUserApp.setFlagisReceivingToken(false);
				mUserApp.updateToken(this, this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mUserApp != null) {
			if (mUserApp.getToken() == null) {
				mUserApp.setFlagisReceivingToken(false);
				mUserApp.updateToken(this, this);
			}
		}

	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Intent) {
		super.onActivityResult(_RequestCode, _ResultCode, _Intent);
	}

	/**
	 * A null result is ignored; otherwise the received user is merged into mUserApp and the info
	 * text is rebuilt, since the pay URL may have changed.
	 */
	@Override
	public void onFinish_Login(UserApp _UserApp) {
		if (_UserApp == null) {
			return;
		}
		if (mUserApp != null) {
			mUserApp.onFinishUpdateToken(_UserApp);

			initInfo();
		}
	}

	@Override
	public void onFinish_UpdatePayToken(boolean _ResultInsert, String _PayToken, String _URL_Pay) {
		// A failure or any missing value returns early, which leaves the execute button hidden and
		// the stored pay token unchanged.
		if (!_ResultInsert) {
			return;
		}

		if (_PayToken == null) {
			return;
		}
		if (_URL_Pay == null) {
			return;
		}
		if (mUserApp == null) {
			return;
		}

		mUserApp.setPayToken(_PayToken);
		mUserApp.setURLPay(_URL_Pay);
		initInfo();

		if (getButtonExecute() != null)
			getButtonExecute().setVisibility(View.VISIBLE);
	}

	/**
	 * Used by the execute button to decide between starting the scan and asking for the
	 * permission.
	 */
	private boolean checkPermissionCamera() {
		return (Permissions.Camera.isGranted(getContext()));
	}
}
