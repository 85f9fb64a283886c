/*
 * Loads a payment page in a WebView for the user passed in the Intent, first obtaining any missing
 * credentials. openSite is the single entry point. With no login token it asks mUserApp to refresh
 * and resumes in onFinish_Login. With no pay token or URL it starts GetPayToken and resumes in
 * onFinish_GetPayToken. Once both exist it loads a signed URL. A failed step or a WebView load
 * error swaps in the error panel, whose reload button calls openSite again.
 */
package ru.ixbeza.module_logqr.Access;

import static ru.ixbeza.module_logqr.Const.RETURN_FROM_PAYMENT_ACTIVITY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_loggr.R;
import ru.ixbeza.module_logqr.API.Insert.GetPayToken;

public class PayPageActivity extends Activity implements GetPayToken.Callback, Login.Callback{

    private Activity mActivity;
    private Context mContext;
    private UserApp mUserApp;
    private WebView mWebView;
    private LinearLayout mContainerWebView;
    private LinearLayout mContainerErr;
    /**
     * Set only from a successful GetPayToken reply, so it starts null in each instance. The first
     * openSite therefore always requests a new pay token, even if mUserApp already holds one.
     */
    private String mURLPay;

    private Activity getActivity(){ return mActivity; }
    private Context getContext(){ return mContext; }
    private WebView getWebView(){ return mWebView; }
    private LinearLayout getContainerWebView(){ return mContainerWebView; }
    private LinearLayout getContainerErr(){ return mContainerErr; }
    private String getURLPay(){ return mURLPay; }
    private void setURLPay(String _Value){ mURLPay=_Value; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_page);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final Intent mIntent=getIntent();
        mUserApp=(UserApp) mIntent.getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);
        // Without a user, init never runs, so no views or button listeners are bound and the
        // screen stays inert.
        if (mUserApp==null) return;

        init();
        setViewsValue();

        openSite();
    }

    @Override
    public void onFinish_Login(UserApp _UserApp){
        // A failed token refresh shows the error view until the user reloads; otherwise
        // this re-enters openSite.
        mUserApp.onFinishUpdateToken(_UserApp);
        if (_UserApp==null){
            hideWebView();
            return;
        }
        openSite();
    }

    @Override
    public void onFinish_GetPayToken(boolean _ResultInsert, String _PayToken, String _URLPay){

        if (!_ResultInsert || _PayToken==null || _URLPay==null){
            hideWebView();
            return;
        }

        if (mUserApp==null){
            hideWebView();
            return;
        }

        // The token and URL are stored on mUserApp as well as locally, so the following openSite
        // finds both and goes on to load the page.
        mUserApp.setPayToken(_PayToken);
        mUserApp.setURLPay(_URLPay);
        setURLPay(_URLPay);
        openSite();
    }

    private void init(){

        mActivity=this;
        mContext=this;
        mContainerWebView=(LinearLayout)findViewById(R.id.containerWebView);
        mContainerErr=(LinearLayout)findViewById(R.id.containerErr);
        mWebView=(WebView)findViewById(R.id.webView);
        // The custom client sends page load errors to hideWebView, and JavaScript is enabled for
        // the loaded page.
        mWebView.setWebViewClient(new WebClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        initButtons();
    }

    private void initButtons(){
        ((LinearLayout)findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RETURN_FROM_PAYMENT_ACTIVITY);
                finish();
            } });
        ((Button)findViewById(R.id.buttonReLoad)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSite();
            } });
    }

    /**
     * Only load errors are handled here; all other events keep the WebViewClient behaviour.
     */
    class WebClient extends WebViewClient
    {
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view,errorCode,description,failingUrl);
            hideWebView();
        }
    }

    private void showWebView(){
        if (getContainerWebView()==null || getContainerErr()==null) return;
        getContainerWebView().setVisibility(View.VISIBLE);
        getContainerErr().setVisibility(View.GONE);
    }

    private void hideWebView(){
        if (getContainerWebView()==null || getContainerErr()==null) return;
        getContainerWebView().setVisibility(View.GONE);
        getContainerErr().setVisibility(View.VISIBLE);
    }

    private void openSite(){

        if (getWebView()==null) return;
        if (mUserApp==null) return;

        // A missing login token is handled first. updateToken reports back through onFinish_Login,
        // which calls openSite again.
        if (mUserApp.getToken()==null){
            mUserApp.setFlagisReceivingToken(false);
            mUserApp.updateToken(this,this);
            return;
        }

        if (mUserApp.getPayToken()==null || getURLPay()==null){
            // A fresh random device key is made for every pay token request, so retries don't
            // reuse one.
            String deviceKey="device_"+Lib.randomString6();
            new GetPayToken(getContext(),this).start(mUserApp,deviceKey);
            return;
        }

        String payToken=mUserApp.getPayToken();
        if (payToken==null) return;

        String key=Lib.randomString6();
        Long ltime=Lib.currentTime(0);
        // The hash covers the key, the pay token and the time minus 10, while the query carries
        // the unmodified time. Example: time 1000, key abc123 and token T hash abc123_T_990 and
        // send time=1000.
        String sign=Lib.encStringSHA1(key+"_"+payToken+"_"+Long.toString(ltime-10));
        String post="key="+key+"&pay_token="+payToken+"&time="+Long.toString(ltime)+"&sign="+sign;

        // The parameters go in a query string after the URL and /?, not in a request body.
        mWebView.loadUrl(getURLPay()+"/?"+post);
        showWebView();
    }

    private void setViewsValue(){

    }

}
