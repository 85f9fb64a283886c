/*
 * Shows the rules screen, where five knife icons spin without end until the screen closes.
 * onCreate locks the screen to portrait, looks up the icons and the button, builds one rotation
 * animator per icon found, and then starts them all. The button stores false for the
 * open-rules-at-start flag, cancels the animators, returns a result code and finishes. onDestroy
 * also cancels the animators, so they stop however the screen is left. The button reads Close
 * instead of its layout text when the stored flag is already false.
 */
package ru.ixbeza.work2022;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import ru.ixbeza.work2022.Settings.Settings;

public class RulesActivity extends Activity {
    private Activity mActivity;
    private Context mContext;
    private ImageView mImageViewKnife1;
    private ImageView mImageViewKnife2;
    private ImageView mImageViewKnife3;
    private ImageView mImageViewKnife4;
    private ImageView mImageViewKnife5;
    /**
     * Each animator stays null when its icon is missing from the layout, so every start or stop is
     * guarded by null checks on both the view and the animator.
     */
    private ObjectAnimator mAnimationKnife1;
    private ObjectAnimator mAnimationKnife2;
    private ObjectAnimator mAnimationKnife3;
    private ObjectAnimator mAnimationKnife4;
    private ObjectAnimator mAnimationKnife5;

    private Activity getActivity(){
        return mActivity;
    }
    private Context getContext(){
        return mContext;
    }
    private ImageView getViewKnife1(){
        return mImageViewKnife1;
    }
    private ImageView getViewKnife2(){
        return mImageViewKnife2;
    }
    private ImageView getViewKnife3(){
        return mImageViewKnife3;
    }
    private ImageView getViewKnife4(){
        return mImageViewKnife4;
    }
    private ImageView getViewKnife5(){
        return mImageViewKnife5;
    }
    private ObjectAnimator getAnimationKnife1(){
        return mAnimationKnife1;
    }
    private ObjectAnimator getAnimationKnife2(){
        return mAnimationKnife2;
    }
    private ObjectAnimator getAnimationKnife3(){
        return mAnimationKnife3;
    }
    private ObjectAnimator getAnimationKnife4(){
        return mAnimationKnife4;
    }
    private ObjectAnimator getAnimationKnife5(){
        return mAnimationKnife5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rules);
        // Portrait is requested before init, so the rules layout is always shown in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
        setViewsValue();

        // Must come after init, because initAnimation creates the animators. Called earlier, all
        // five fields would still be null and nothing would spin.
        startAnimationKnifes();
    }
    @Override
    protected void onDestroy() {
        // The back key closes the screen without the button, so the animators are cancelled here
        // too.
        stopAnimationKnifes();
        super.onDestroy();
    }
    private void init(){
        mActivity = this;
        mContext = this;

        // The icons must be found before initAnimation runs, because it binds each animator to its
        // view and skips any view that is null.
        mImageViewKnife1 = findViewById(R.id.iconKnife1);
        mImageViewKnife2 = findViewById(R.id.iconKnife2);
        mImageViewKnife3 = findViewById(R.id.iconKnife3);
        mImageViewKnife4 = findViewById(R.id.iconKnife4);
        mImageViewKnife5 = findViewById(R.id.iconKnife5);

        initAnimation();
        initButtons();
    }
    private void initButtons(){
        Button tButtonNext = findViewById(R.id.buttonNext);
        // The flag decides the label: false means the rules were already dismissed once, so the
        // button becomes Close. When true, the button keeps the text set in the layout.
        boolean tOpenRulesWhenStartApp = Settings.getBoolean(this, "Settings-OPEN_RULES_APP_WHEN_START_APP");
        if (!tOpenRulesWhenStartApp) {
            tButtonNext.setText(getResources().getString(R.string.Close));
        }
        tButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _View) {
                // Stores false under the same key string that initButtons reads, before the
                // animators stop and the screen closes.
                ru.ixbeza.module_scanqr.Settings.Settings.setBoolean(getContext(), "Settings-OPEN_RULES_APP_WHEN_START_APP", false);
                stopAnimationKnifes();
                // Const.RETURN_FROM_RULES_ACTIVITY is passed as the result code, not the request
                // code, so the caller must test it against the result code in onActivityResult.
                setResult(Const.RETURN_FROM_RULES_ACTIVITY);
                finish();
            }
        });
    }
    private void setViewsValue(){
    }
    private void initAnimation(){
        if (getViewKnife1() != null) {
            // Each knife turns from 0 to 360 degrees in 1000 ms at a steady speed, which is one
            // full turn per second. For example, after 250 ms the angle is 90 degrees. Because 360
            // and 0 look the same, the endless repeat shows no jump where one loop ends and the
            // next begins.
            mAnimationKnife1 = ObjectAnimator.ofFloat(getViewKnife1(), "rotation", 0.0f, 360.0f);
            mAnimationKnife1.setDuration(1000);
            mAnimationKnife1.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationKnife1.setInterpolator(new LinearInterpolator());
        }
        if (getViewKnife2() != null) {
            mAnimationKnife2 = ObjectAnimator.ofFloat(getViewKnife2(), "rotation", 0.0f, 360.0f);
            mAnimationKnife2.setDuration(1000);
            mAnimationKnife2.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationKnife2.setInterpolator(new LinearInterpolator());
        }
        if (getViewKnife3() != null) {
            mAnimationKnife3 = ObjectAnimator.ofFloat(getViewKnife3(), "rotation", 0.0f, 360.0f);
            mAnimationKnife3.setDuration(1000);
            mAnimationKnife3.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationKnife3.setInterpolator(new LinearInterpolator());
        }
        if (getViewKnife4() != null) {
            mAnimationKnife4 = ObjectAnimator.ofFloat(getViewKnife4(), "rotation", 0.0f, 360.0f);
            mAnimationKnife4.setDuration(1000);
            mAnimationKnife4.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationKnife4.setInterpolator(new LinearInterpolator());
        }
        if (getViewKnife5() != null) {
            mAnimationKnife5 = ObjectAnimator.ofFloat(getViewKnife5(), "rotation", 0.0f, 360.0f);
            mAnimationKnife5.setDuration(1000);
            mAnimationKnife5.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimationKnife5.setInterpolator(new LinearInterpolator());
        }
    }
    /**
     * Starts only the animators that initAnimation created, leaving any icon without a view or
     * animator still.
     */
    private void startAnimationKnifes(){
        if (getViewKnife1() != null) {
            if (getAnimationKnife1() != null) {
                getAnimationKnife1().start();
            }
        }
        if (getViewKnife2() != null) {
            if (getAnimationKnife2() != null) {
                getAnimationKnife2().start();
            }
        }
        if (getViewKnife3() != null) {
            if (getAnimationKnife3() != null) {
                getAnimationKnife3().start();
            }
        }
        if (getViewKnife4() != null) {
            if (getAnimationKnife4() != null) {
                getAnimationKnife4().start();
            }
        }
        if (getViewKnife5() != null) {
            if (getAnimationKnife5() != null) {
                getAnimationKnife5().start();
            }
        }
    }
    /**
     * Called from both the button and onDestroy. The second call has no further effect, because
     * cancel does nothing on an animator that is not running.
     */
    private void stopAnimationKnifes(){
        if (getViewKnife1() != null) {
            if (getAnimationKnife1() != null) {
                getAnimationKnife1().cancel();
            }
        }
        if (getViewKnife2() != null) {
            if (getAnimationKnife2() != null) {
                getAnimationKnife2().cancel();
            }
        }
        if (getViewKnife3() != null) {
            if (getAnimationKnife3() != null) {
                getAnimationKnife3().cancel();
            }
        }
        if (getViewKnife4() != null) {
            if (getAnimationKnife4() != null) {
                getAnimationKnife4().cancel();
            }
        }
        if (getViewKnife5() != null) {
            if (getAnimationKnife5() != null) {
                getAnimationKnife5().cancel();
            }
        }
    }
}
