/*
 * Shows the outcome of a QR login: an OK panel, or an error panel with a message chosen from the
 * error code in the launching Intent. onCreate reads the mode and error code, binds views through
 * init, then calls showErr and, for MODE_OK, hideErr, so the final panel depends on that order.
 * The back button sets RETURN_FROM_LOG_RES_ACTIVITY as the result code and closes the screen.
 */
package ru.ixbeza.module_logqr.Access;

import static ru.ixbeza.module_logqr.Const.QR_OUTDATED;
import static ru.ixbeza.module_logqr.Const.QR_SEND_ERR;
import static ru.ixbeza.module_logqr.Const.QR_UNKNOWN;
import static ru.ixbeza.module_logqr.Const.RETURN_FROM_LOG_RES_ACTIVITY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ixbeza.lib.Const;
import ru.ixbeza.module_loggr.R;

public class LogResActivity extends Activity {

    private Activity mActivity;
    private Context mContext;
    private int mModeActivity=0;
    private LinearLayout mContainerOK;
    private LinearLayout mContainerErr;
    private TextView mTextViewCommentErr;

    private Activity getActivity(){ return mActivity; }
    private Context getContext(){ return mContext; }
    private LinearLayout getContainerOK(){ return mContainerOK; }
    private LinearLayout getContainerErr(){ return mContainerErr; }
    private TextView getTextViewCommentErr(){ return mTextViewCommentErr; }
    private boolean isModeOK(){ return mModeActivity==Const.MODE_OK; }
    private boolean isModeErr(){ return mModeActivity==Const.MODE_ERR; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_res);

        Intent intent=getIntent();
        // getIntExtra returns a primitive int that is boxed here, so neither value is ever null,
        // and a missing extra yields 0.
        Integer modeActivity=intent.getIntExtra(Const.PARAMETER_ACTIVITY_MODE, 0);
        Integer errComment=intent.getIntExtra(Const.PARAMETER_ACTIVITY_LOG_ERR, 0);
        if (modeActivity!=null){
            // Only positive modes are stored; 0 or a negative value leaves mModeActivity at its
            // initial 0.
            if (modeActivity>0) mModeActivity=modeActivity;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
        setViewsValue();

        // Because errComment is never null, showErr always runs and shows the error panel, and the
        // next line undoes that for MODE_OK. Example: MODE_OK with no error extra gives code 0,
        // the message is cleared, then hideErr brings back the OK panel.
        if (errComment!=null) showErr(errComment);

        if (isModeOK()) hideErr();
    }

    private void init(){

        mActivity=this;
        mContext=this;
        mContainerOK=(LinearLayout)findViewById(R.id.containerOK);
        mContainerErr=(LinearLayout)findViewById(R.id.containerErr);
        mTextViewCommentErr=(TextView)findViewById(R.id.textviewComment);

        initButtons();
    }

    private void initButtons(){
        ((LinearLayout)findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RETURN_FROM_LOG_RES_ACTIVITY);
                finish();
            } });
    }

    /**
     * Known codes get their string and any other code gets blank text. The panel swap still
     * happens if the message view is missing, but not if either container is missing.
     */
    private void showErr(Integer _CommentErr){
        if (_CommentErr==null) return;
        if (getContainerOK()==null || getContainerErr()==null) return;
        if (getTextViewCommentErr()!=null) {
            switch (_CommentErr) {
                case QR_OUTDATED:getTextViewCommentErr().setText(getResources().getString(R.string.QROutdated)); break;
                case QR_UNKNOWN:getTextViewCommentErr().setText(getResources().getString(R.string.QRUnknown)); break;
                case QR_SEND_ERR:getTextViewCommentErr().setText(getResources().getString(R.string.QRSendErr)); break;
                default: getTextViewCommentErr().setText(""); break;
            }
        }
        getContainerOK().setVisibility(View.GONE);
        getContainerErr().setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless init found both containers.
     */
    private void hideErr(){
        if (getContainerOK()==null || getContainerErr()==null) return;
        getContainerOK().setVisibility(View.VISIBLE);
        getContainerErr().setVisibility(View.GONE);
    }

    private void setViewsValue(){

    }



}
