/*
 * Wraps the HMS Ads rewarded-video API in three RewardAd slots, from the high-price slot down to
 * the any-price slot, which are loaded, shown and destroyed in that priority. A finished view is
 * reported to the caller as a LookAd tied to the current Target. answerShowRewarded stores the
 * Target and, if ads are enabled and some slot is loaded, shows a small bottom window offering the
 * video. Pressing Look shows the first loaded slot; that ad's status listener calls rewarded when
 * the reward is granted. On close, the listener destroys the slot, starts a new load and reports
 * onClose_LookAd.
 */
package ru.ixbeza.work2022.Ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.Games.Target;
import ru.ixbeza.work2022.R;

public class  Ad {


    /**
     * Slot IDs for the three price tiers; getIDAd returns one of them, and rewarded stores it in
     * the LookAd as the source of the view.
     */
    private static final String ID_AD_HIGHT = "YOUR_HIGH_AD_SLOT_ID";
    private static final String ID_AD_MIDDLE = "YOUR_MIDDLE_AD_SLOT_ID";
    private static final String ID_AD_ANY = "YOUR_ANY_AD_SLOT_ID";
    private static final String ID_AD_TEST = "testx9dtjwj8hp";

    private Context mContext = null;
    private Activity mActivity = null;
    private Callback mCallback = null;
    /**
     * Set by answerShowRewarded and read by rewarded; it stays set between offers, and rewarded
     * builds no LookAd while it is null.
     */
    private Target mTargetTouch = null;
    private Ad_Huawei mAd_Huawei = null;




    /**
     * Tier codes passed to rewarded, destroyRewarded and getIDAd: 3 is the high-price slot, 2 the
     * middle slot, 1 the any-price slot. Other values make destroyRewarded do nothing and getIDAd
     * return null.
     */
    public static final int HIGH = 3;
    private static final int MIDDLE = 2;
    private static final int ANY = 1;


    private Context getContext() { return mContext; }
    private Activity getActivity() { return mActivity; }
    private Ad.Callback getCallback() { return mCallback; }
    private Target getTarget() { return mTargetTouch; }
    private void setTarget(Target _Target) { mTargetTouch = _Target; }


    /**
     * Owns the three RewardAd slots and their cached load listeners. Loading falls through the
     * tiers on failure (high, then middle, then any), while showing picks the highest tier that is
     * already loaded. The outer destroyRewarded writes the slot and listener fields directly.
     */
    public class Ad_Huawei {
        private RewardAd mHightPriceRewardAd = null;
        private RewardAd mMiddlePriceRewardAd = null;
        private RewardAd mAnyPriceRewardAd = null;

        private RewardAd getHightAd() { return mHightPriceRewardAd; }
        private RewardAd getMiddleAd() { return mMiddlePriceRewardAd; }
        private RewardAd getAnyAd() { return mAnyPriceRewardAd; }


        private RewardAdLoadListener mHightListenerRewardAdHuawei = null;
        private RewardAdLoadListener mMiddleListenerRewardAdHuawei = null;
        private RewardAdLoadListener mAnyListenerRewardAdHuawei = null;


        /**
         * HwAds.init runs with the outer Context, so the outer constructor must assign mContext
         * before creating this object.
         */
        public Ad_Huawei () {
            HwAds.init(getContext());
        }

        /**
         * Creates only the slots that are null, so calling it again after destroyRewarded rebuilds
         * the destroyed tier without touching loaded ones. Does nothing while there is no Context.
         */
        public void init(){
            if(getContext() == null)
                return;

            if(mHightPriceRewardAd == null)
                mHightPriceRewardAd = new RewardAd(getContext(), ID_AD_HIGHT);

            if(mMiddlePriceRewardAd == null)
                mMiddlePriceRewardAd = new RewardAd(getContext(), ID_AD_MIDDLE);

            if(mAnyPriceRewardAd == null)
                mAnyPriceRewardAd = new RewardAd(getContext(), ID_AD_ANY);

        }

        /**
         * Starts at most one load per call: the first tier, in high, middle, any order, that is
         * not loaded. For example, with the high slot loaded and the middle slot empty, only
         * loadMiddle runs; the any slot waits for a failure cascade or a later call.
         */
        public void loadRewarded() {

            if(getContext() == null)
                return;

            if(!Lib.isEnableAd(getContext()))
                return;

            // A slot destroyed after being shown is null here; init recreates it, so the checks
            // below see a fresh, unloaded object.
            if(getHightAd() == null || getMiddleAd() == null || getAnyAd() == null) {
                // Если объекты не инициализированы.
                init();
            }

            if(getHightAd() != null) {
                if(!getHightAd().isLoaded()) {
                    // Загружаем рекламу самую дорогую.
                   loadHigh();
                }
                else if(!getMiddleAd().isLoaded()) {
                    // Загружаем рекламу средней цены.
                    loadMiddle();
                }
                else if(!getAnyAd().isLoaded()) {
                    loadAny();
                }
            }
        }


        /*
            Загружает видео высокой стоимости из возможных.
         */
        private void loadHigh() {
            // loadRewarded runs init first, so a null slot here means init had no Context.
            if(getHightAd() == null)
                return;

            if(getHightAd().isLoaded()) {
                // Не загружаем рекламу.
                return;
            }

            // The listener is built once per slot and reused for later loads; destroyRewarded
            // clears it together with the slot, so a new slot gets a new listener.
            if(mHightListenerRewardAdHuawei == null) {
                // LoadListener.

                if(!getHightAd().isLoaded()) {
                    mHightListenerRewardAdHuawei = new RewardAdLoadListener() {
                        @Override
                        public void onRewardedLoaded() {
                            //Тут в дальнейшем можно что-то сделать (она загрузилась)
                        }

                        // A failed high-price load falls through to the middle tier, and that tier
                        // falls through to the any tier, so one loadRewarded call can try all
                        // three slots.
                        @Override
                        public void onRewardAdFailedToLoad(int errorCode) {
                            // Если загрузка была неудачна (загрузим видео из 2-ой самой дорогой
                            // цены).
                            loadMiddle();
                        }
                    };
                }
            }

            if(getHightAd() == null) {
                // Если объекты не инициализированы, инициализируем их.
                init();
            }

            if(getHightAd() != null) {
                if(mHightListenerRewardAdHuawei != null) {
                    if(!getHightAd().isLoaded()) {
                        // Начинаем загрузку.
                        getHightAd().loadAd(new AdParam.Builder().build(), mHightListenerRewardAdHuawei);
                    }
                }
            }
        }


        /*
            Загружает видео из 2-ой самой дорогой цены.
         */
        private void loadMiddle() {
            if(getMiddleAd() == null)
                return;

            if(getMiddleAd().isLoaded()) {
                // Не загружаем рекламу.
                return;
            }

            if(mMiddleListenerRewardAdHuawei == null) {
                // LoadListener.

                if(!getMiddleAd().isLoaded()) {
                    mMiddleListenerRewardAdHuawei = new RewardAdLoadListener() {
                        @Override
                        public void onRewardedLoaded() {
                            //Тут в дальнейшем можно что-то сделать (она загрузилась)
                        }

                        // Failure of the middle tier falls through to the any tier.
                        @Override
                        public void onRewardAdFailedToLoad(int errorCode) {
                            // Если загрузка была неудачна (загрузим видео третьей самой дорогой
                            // цены).
                            loadAny();
                        }
                    };
                }
            }

            if(getMiddleAd() == null) {
                // Если объекты не инициализированы, инициализируем их.
                init();
            }

            if(getMiddleAd() != null) {
                if(mMiddleListenerRewardAdHuawei != null) {
                    if(!getMiddleAd().isLoaded()) {
                        // Начинаем загрузку.
                        getMiddleAd().loadAd(new AdParam.Builder().build(), mMiddleListenerRewardAdHuawei);
                    }
                }
            }
        }




        /*
            Загружает видео из возможных.
         */
        private void loadAny() {
            if(getAnyAd() == null)
                return;

            if(getAnyAd().isLoaded()) {
                // Не загружаем рекламу.
                return;
            }

            if(mAnyListenerRewardAdHuawei == null) {
                // LoadListener.

                if(!getAnyAd().isLoaded()) {
                    mAnyListenerRewardAdHuawei = new RewardAdLoadListener() {
                        @Override
                        public void onRewardedLoaded() {
                            //Тут в дальнейшем можно что-то сделать (она загрузилась)
                        }

                        // The lowest tier has no fallback: a failed load stays failed until the
                        // next loadRewarded call, such as the one made after an ad is closed.
                        @Override
                        public void onRewardAdFailedToLoad(int errorCode) {
                        }
                    };
                }
            }

            if(getAnyAd() == null) {
                // Если объекты не инициализированы, инициализируем их.
                init();
            }

            if(getAnyAd() != null) {
                if(mAnyListenerRewardAdHuawei != null) {
                    if(!getAnyAd().isLoaded()) {
                        // Начинаем загрузку.
                        getAnyAd().loadAd(new AdParam.Builder().build(), mAnyListenerRewardAdHuawei);
                    }
                }
            }
        }



        /**
         * Shows only the highest-priced loaded slot, with a status listener bound to that tier, so
         * rewarded and destroyRewarded get the tier that was actually shown. Returns without any
         * callback when no slot is loaded or the Activity is finishing.
         */
        public void showRewarded() {
            if((getActivity() == null) || (getContext() == null))
                return;

            if(getActivity().isFinishing()) {
                return;
            }

            // Stays null when no slot is loaded, and then nothing is shown.
            RewardAdStatusListener mRewardAdStatusListener = null;

            if(getHightAd() != null) {
                if(getHightAd().isLoaded()) {
                    mRewardAdStatusListener = new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdOpened() {
                        }

                        @Override
                        public void onRewardAdFailedToShow(int errorCode) {
                        }

                        // Order matters: destroying first leaves the high slot null. The
                        // loadRewarded call then rebuilds it through init and, when ads are
                        // enabled, starts loading it. Only after that is the caller told the ad
                        // closed. If the Activity is finishing, destroy is skipped and the old
                        // slot remains.
                        @Override
                        public void onRewardAdClosed() {

                            // Когда пользователь закрывает рекламу мы после этого загружаем новую рекламу.

                            // Удаляем рекламу.
                            destroyRewarded(HIGH);

                            // Загружаем рекламу.
                            loadRewarded();

                            if(getCallback() != null) {
                                // Сообщаем что пользователь закрыл рекламу.
                                getCallback().onClose_LookAd();
                            }
                        }

                        // Fires only when the SDK grants the reward; closing the ad without it
                        // gives the caller onClose_LookAd but no onFinish_LookAd.
                        @Override
                        public void onRewarded(Reward reward) {

                            // Пользователь просмотрел рекламу до конца.
                            rewarded(HIGH);

                        }
                    };

                    getHightAd().show(getActivity(), mRewardAdStatusListener);
                }
                else if(getMiddleAd().isLoaded()) {
                    mRewardAdStatusListener = new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdOpened() {
                        }

                        @Override
                        public void onRewardAdFailedToShow(int errorCode) {
                        }

                        @Override
                        public void onRewardAdClosed() {

                            // Когда пользователь закрывает рекламу мы после этого загружаем новую рекламу.

                            // Удаляем рекламу.
                            destroyRewarded(MIDDLE);

                            // Загружаем рекламу.
                            loadRewarded();

                            if(getCallback() != null) {
                                // Сообщаем что пользователь закрыл рекламу.
                                getCallback().onClose_LookAd();
                            }
                        }

                        @Override
                        public void onRewarded(Reward reward) {

                            // Пользователь просмотрел рекламу до конца.
                            rewarded(MIDDLE);

                        }
                    };

                    getMiddleAd().show(getActivity(), mRewardAdStatusListener);
                }
                else if(getAnyAd().isLoaded()) {

                    mRewardAdStatusListener = new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdOpened() {
                        }

                        // Only this lowest tier reacts to a failed show, by destroying and
                        // reloading its slot; it does not call onClose_LookAd.
                        @Override
                        public void onRewardAdFailedToShow(int errorCode) {

                            // Если случилася ошибка, то удаляем эту рекламу.
                            destroyRewarded(ANY);

                            // Загружаем рекламу.
                            loadRewarded();
                        }

                        @Override
                        public void onRewardAdClosed() {

                            // Когда пользователь закрывает рекламу мы после этого загружаем новую рекламу.

                            // Удаляем рекламу.
                            destroyRewarded(ANY);

                            // Загружаем рекламу.
                            loadRewarded();

                            if(getCallback() != null) {
                                // Сообщаем что пользователь закрыл рекламу.
                                getCallback().onClose_LookAd();
                            }

                        }

                        @Override
                        public void onRewarded(Reward reward) {

                            // Пользователь просмотрел рекламу до конца.
                            rewarded(ANY);
                        }
                    };

                    getAnyAd().show(getActivity(), mRewardAdStatusListener);
                }
            }
        }



        /**
         * True when at least one slot is loaded, but false whenever any slot is null, even if
         * another is loaded. For example, right after destroyRewarded(ANY) it is false until init
         * runs again.
         */
        public boolean isLoadedRewarded() {
            if(getHightAd() == null || getMiddleAd() == null || getAnyAd() == null)
                return false;

            if(getHightAd().isLoaded()) {
                return true;
            }
            else if(getMiddleAd().isLoaded()) {
                return true;
            }
            else if(getAnyAd().isLoaded()) {
                return true;
            }
            return false;
        }
    }


     /*
        Пользователю необходимо показать что он может посмотреть рекламу, за что он получить
        некоторое количество ресурсов.
    */
    private class DialogShowRewardedVideo {

        /**
         * Root of the overlay while it is on screen; null before show inflates it and after
         * remove. Both remove and the timer check it, so the window is removed and reported only
         * once.
         */
        RelativeLayout ViewWindow;


         /*
            Скрыть диалог появления видео рекламы через 7 секунд.
         */
        private Runnable mRemoveAnswerRewardedVideo = new Runnable() {
            @Override
            public void run()
            {
                // Автоматически закрываем диалог.
                if(ViewWindow == null)
                    return;
                // Auto-closing counts as a refusal: the caller gets onClose_LookAd just as when
                // Close is pressed.
                remove();

                if(getCallback() != null) {
                    getCallback().onClose_LookAd();
                }
            }
        };


        /**
         * Picks the message by target type: TARGET_TYPE_HIGHT uses addByRewarded2,
         * TARGET_TYPE_MIDDLE uses addByRewarded1, and any other type leaves the text empty.
         */
        public void show(int _TypeTarget) {
            if(getContext() == null) {
                return;
            }

            String Message = "";

            if(_TypeTarget  == Const.TARGET_TYPE_HIGHT) {
                Message += getContext().getResources().getString(R.string.addByRewarded2);
            }

            else if(_TypeTarget  == Const.TARGET_TYPE_MIDDLE) {
                Message += getContext().getResources().getString(R.string.addByRewarded1);
            }


            // The auto-close timer posted next uses a no-argument Handler, which binds to the
            // calling thread's Looper, so show must run on a Looper thread such as the main
            // thread. If inflation below fails, the timer later finds ViewWindow null and does
            // nothing.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);


            // Автоматически закрываем диалог.
            (new Handler()).postDelayed(this.mRemoveAnswerRewardedVideo,Const.TIME_VISIBLE_ANSWER_SHOW_REWARDED_VIDEO);

            // Layout параметры.
            WindowManager.LayoutParams params = new
                    WindowManager.LayoutParams((int)getContext().getResources().getDimension(R.dimen.width_dialog_rewarded_window),
                    (int)getContext().getResources().getDimension(R.dimen.height_dialog_rewarded_window),
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);


            // FLAG_NOT_FOCUSABLE keeps key input with the Activity and lets touches outside this
            // small window reach it. Width and height come from dimension resources, truncated to
            // whole pixels by the int cast.
            params.gravity = Gravity.BOTTOM;

            // Inflated with no parent because the WindowManager, not a view group, hosts it.
            ViewWindow = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_show_rewarded, null);

            if(ViewWindow == null) {
                return;
            }

            TextView textviewMessage = (TextView) ViewWindow.findViewById(R.id.textviewMessage);
            textviewMessage.setText(Message);

            // Кнопка Закрыть
            Button buttonClose = (Button) ViewWindow.findViewById(R.id.buttonClose);
            // Close reports onClose_LookAd itself, since no ad is shown.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();

                    if(getCallback() != null) {
                        getCallback().onClose_LookAd();
                    }
                }
            });

            // Кнопка Посмотреть
            Button buttonLook = (Button) ViewWindow.findViewById(R.id.buttonLook);
            // Look does not report a close: the shown ad's status listener does so when the ad is
            // closed. If no slot is still loaded, nothing is shown and no close is reported.
            buttonLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Показываем новую рекламу.
                    showRewarded();
                    remove();
                }
            });

            // Показываем.
            wm.addView(ViewWindow, params);
        }



        /**
         * Called by the buttons and by the 7 second timer. ViewWindow is cleared here, so the timer
         * that fires after a button did nothing and reports no second close.
         */
        private void remove() {
            if(ViewWindow != null) {
                // removeView throws if the view is not attached; the error is ignored so
                // ViewWindow is still cleared.
                try {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(ViewWindow);
                }
                catch(Exception e) {}
                ViewWindow = null;
            }
        }
    }



    /**
     * Stores Context, Activity and Callback before creating Ad_Huawei, whose constructor already
     * needs the Context. init then creates the three slots but starts no load, so loadRewarded
     * must be called before any ad can be offered.
     */
    public Ad(Context _Context, Activity _Activity, Ad.Callback _Callback){
        mContext = _Context;
        mActivity = _Activity;
        mCallback = _Callback;
        mAd_Huawei = new Ad_Huawei();
        mAd_Huawei.init();
    }



    /*
        Пользователь посмотрел видео до конца.
     */
    public void rewarded(int TypeAd) {

        // Without a Target or a Callback the completed view is dropped. The steps run in this
        // order because generateControlID uses the ID, creation time and IDTarget, so all three
        // must be set first.
        if(getCallback() != null && getTarget() != null) {

            // Создаём просмотр рекламы.
            LookAd mLookAd = new LookAd();
            mLookAd.generateID();
            mLookAd.setIDTarget(getTarget().getID());
            // The source is the slot ID of the shown tier; for example, TypeAd 2 stores
            // ID_AD_MIDDLE.
            mLookAd.setIDSource(getIDAd(TypeAd));
            mLookAd.setCreate_UTC_Seconds(Lib.currentTime(0));
            mLookAd.generateControlID();
            getCallback().onFinish_LookAd(mLookAd);
        }

        // The slot is left as it is: the ad's close listener, which follows, destroys the shown
        // ad and loads a new one.
    }

    /**
     * Delegates to Ad_Huawei; the dialog's Look button uses it, and it also works without the
     * offer window.
     */
    public void showRewarded() {
        if(mAd_Huawei != null) {
            mAd_Huawei.showRewarded();
        }
    }


    /**
     * The Target is stored even when no window appears, so a later rewarded call is attributed to
     * it. The offer shows only when ads are enabled and at least one slot is loaded; otherwise the
     * call ends with no onClose_LookAd.
     */
    public void answerShowRewarded(Target _Target) {
        if((getActivity() == null) || (getContext() == null))
            return;

        if(_Target == null)
            return;

        if(getActivity().isFinishing()) {
            return;
        }

        setTarget(_Target);


        if(Lib.isEnableAd(getContext())) {
            if(mAd_Huawei != null) {
                if(mAd_Huawei.isLoadedRewarded()) {
                    DialogShowRewardedVideo mDialogShowRewardedVideo = new DialogShowRewardedVideo();
                    mDialogShowRewardedVideo.show(_Target.getType());
                }
            }
        }
    }



    /**
     * Passes the pause to every existing slot; skipped while the Activity is finishing.
     */
    public void pauseRewarded() {
        if(getActivity().isFinishing()) {
            return;
        }

        if(mAd_Huawei != null) {
            if(mAd_Huawei.getHightAd() != null) {
                mAd_Huawei.getHightAd().pause(getContext());
            }
            if(mAd_Huawei.getMiddleAd() != null) {
                mAd_Huawei.getMiddleAd().pause(getContext());
            }
            if(mAd_Huawei.getAnyAd() != null) {
                mAd_Huawei.getAnyAd().pause(getContext());
            }
        }
    }

    /**
     * Passes the resume to every existing slot, with the same finishing check as pauseRewarded.
     */
    public void resumeRewarded() {
        if(getActivity().isFinishing()) {
            return;
        }

        if(mAd_Huawei != null) {
            if(mAd_Huawei.getHightAd() != null) {
                mAd_Huawei.getHightAd().resume(getContext());
            }
            if(mAd_Huawei.getMiddleAd() != null) {
                mAd_Huawei.getMiddleAd().resume(getContext());
            }
            if(mAd_Huawei.getAnyAd() != null) {
                mAd_Huawei.getAnyAd().resume(getContext());
            }
        }
    }




    /**
     * Destroys one tier and clears both its slot and its cached load listener, so the next init
     * and load build fresh objects; other tiers are untouched. Skipped while the Activity is
     * finishing, which leaves the slot as it was.
     */
    public void destroyRewarded(int Type) {
        if(getActivity().isFinishing()) {
            return;
        }

        if(mAd_Huawei == null) {
            return;
        }

        if(mAd_Huawei != null) {
            // Уничтожаем рекламу который мы удаляем.
            if(Type == HIGH) {
                if(mAd_Huawei.getHightAd() != null) {
                    mAd_Huawei.getHightAd().destroy(getContext());
                }
                mAd_Huawei.mHightPriceRewardAd = null;
                mAd_Huawei.mHightListenerRewardAdHuawei = null;
            }
            else if(Type == MIDDLE) {
                if(mAd_Huawei.getMiddleAd() != null) {
                    mAd_Huawei.getMiddleAd().destroy(getContext());
                }
                mAd_Huawei.mMiddlePriceRewardAd = null;
                mAd_Huawei.mMiddleListenerRewardAdHuawei = null;
            }
            else if(Type == ANY) {
                if(mAd_Huawei.getAnyAd() != null) {
                    mAd_Huawei.getAnyAd().destroy(getContext());
                }
                mAd_Huawei.mAnyPriceRewardAd = null;
                mAd_Huawei.mAnyListenerRewardAdHuawei = null;
            }

        }
    }





    public void loadRewarded() {
        if(mAd_Huawei != null) {
            mAd_Huawei.loadRewarded();
        }
    }

    /**
     * True if any slot holds a loaded ad, with the same null rule as isLoadedRewarded; false
     * before Ad_Huawei exists.
     */
    public boolean isLoaded() {
        if(mAd_Huawei != null) {
            return mAd_Huawei.isLoadedRewarded();
        }
        return false;
    }


    /**
     * Maps a tier code to its slot ID, for example HIGH (3) to ID_AD_HIGHT; unknown codes return
     * null.
     */
    public String getIDAd(int ID) {

        switch (ID) {
            case HIGH:
                    return ID_AD_HIGHT;
            case MIDDLE:
                    return ID_AD_MIDDLE;
            case ANY:
                    return ID_AD_ANY;
        }

        return null;
    }



    /**
     * onFinish_LookAd receives a filled LookAd when a reward is granted. onClose_LookAd comes when
     * the offer window closes by button or timer, or when a shown ad is closed.
     */
    public interface Callback {
        public void onFinish_LookAd(LookAd _LookAd);
        public void onClose_LookAd();
    }
}
