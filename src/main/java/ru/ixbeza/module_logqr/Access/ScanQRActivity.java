/*
 * Runs a portrait QR-scanning screen for the user passed in the intent: CameraX binds the back
 * camera's preview together with a frame analyzer that hands each frame to Scanner, and Scanner
 * reports a barcode through finishedDetect. The text before the first underscore of that barcode
 * is sent with the user through SendValueQR, whose result opens LogResActivity and closes this
 * screen. Scanning starts from the camera-provider listener, onResume, the play button or a
 * finished token refresh, and startScan first refreshes a missing token through Login.
 * Accelerometer readings go into a shared stack that a background task averages to rotate an
 * indicator view, and a seek bar maps 0–100 onto the camera's zoom range.
 */
package ru.ixbeza.module_logqr.Access;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Sound.Sound;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_loggr.R;
import ru.ixbeza.module_logqr.API.Insert.SendValueQR;
import ru.ixbeza.module_scanqr.BarCode.BarCode;
import ru.ixbeza.module_scanqr.Scan.Scanner;
import ru.ixbeza.module_scanqr.Settings.Settings;

/**
 * Acts as its own callback for three services: Scanner calls finishedDetect, SendValueQR calls
 * onFinish_SendValueQR, and Login calls onFinish_Login after a token refresh started in startScan.
 */
public final class ScanQRActivity extends AppCompatActivity implements Scanner.Callback, SendValueQR.Callback, Login.Callback {

    private static final String TAG = "ScanQRActivity";

    private TextView mZoomValueView;

    private SeekBar mViewSeekBarZoom;
    private ImageView mViewRotation;
    private ImageView mViewFocus;
    private ImageView mViewShooting;
    private ImageView mViewPlay;
    private ImageView mViewStop;
    private ObjectAnimator mAnimation;
    private boolean mFlagShooting = false;
    private boolean mFlagNotStart = false; // признак того, что стартовать не будем

    private ImageAnalysis mImageAnalysis;
    /**
     * Every analyzer call is queued on this one thread, so detectBarCode never runs for two frames
     * at the same time.
     */
    private final ExecutorService mExecutorAnalysis = Executors.newSingleThreadExecutor();

    private PreviewView mPreviewView;

    private ArrayList<Deg> mStackDeg;   // стек хранения данных про угол
    private SensorEventListener mSensorListener;   // слушатель акселерометра, снимается в onDestroy

    private Scanner mScanner;

    private ProcessCameraProvider mCameraProvider;
    private Camera mCamera;

    private UserApp mUserApp;

    private Sound mSound;

    private AppCompatActivity mActivity;
    private AppCompatActivity getActivity() {
        return mActivity;
    }

    private Context mContext;
    private Context getContext() {
        return mContext;
    }

    private Sound getSound() {
        return mSound;
    }

    @Nullable
    private TextView getZoomValueView() {
        return mZoomValueView;
    }

    @Nullable
    private SeekBar getSeekBarZoom() {
        return mViewSeekBarZoom;
    }

    @Nullable
    private ImageView getViewRotation() {
        return mViewRotation;
    }

    @Nullable
    private ImageView getViewFocus() {
        return mViewFocus;
    }

    @Nullable
    private ImageView getViewShooting() {
        return mViewShooting;
    }

    @Nullable
    private ImageView getViewPlay() {
        return mViewPlay;
    }

    @Nullable
    private ImageView getViewStop() {
        return mViewStop;
    }

    @Nullable
    private ObjectAnimator getAnimation() {
        return mAnimation;
    }

    private boolean isShooting() {
        return mFlagShooting;
    }

    /**
     * Keeps the buttons in step with the camera: true shows the stop button, hides play and spins
     * the shooting view; false shows play, hides stop and cancels the spin, leaving the shooting
     * view's own visibility as it was.
     */
    private void setShooting(boolean _Value) {
        mFlagShooting = _Value;

        if(mFlagShooting == true) {
            if(getViewShooting() != null)
                getViewShooting().setVisibility(View.VISIBLE);
            if(getViewStop() != null)
                getViewStop().setVisibility(View.VISIBLE);
            if(getViewPlay() != null)
                getViewPlay().setVisibility(View.GONE);
            startAnimationShootting();
        } else {
            if(getViewStop() != null)
                getViewStop().setVisibility(View.GONE);
            if(getViewPlay() != null)
                getViewPlay().setVisibility(View.VISIBLE);
            stopAnimationShootting();
        }
    }

    private boolean isNotStart() {
        return mFlagNotStart;
    }

    private void setNotStart(boolean _Value) {
        mFlagNotStart = _Value;
    }

    private ArrayList<Deg> getStackDeg() {
        return mStackDeg;
    }

    private Scanner getScanner() {
        return mScanner;
    }

    private ProcessCameraProvider getCameraProvider() {
        return mCameraProvider;
    }

    @Nullable
    private Camera getCamera() {
        return mCamera;
    }

    @Nullable
    private BarCode mBarCode;
    @NonNull
    private BarCode getBarCode() {
        return mBarCode;
    }
    private void setBarCode(@NonNull BarCode _Value) {
        mBarCode = _Value;
    }



    /**
     * Holds one accelerometer reading, with the event's values[0], values[1] and values[2] copied
     * into DegX, DegY and DegZ by put.
     */
    public class Deg {
        public float DegX = 0;
        public float DegY = 0;
        public float DegZ = 0;

        /**
         * Pushes this reading onto the shared stack under its lock. The stack keeps only the newest
         * 20 entries, dropping the oldest from the front.
         */
        public void put(float _DegX, float _DegY, float _DegZ) {
            // init creates the list before the sensor listener is registered; this guards any put
            // made while it is still null.
            if(mStackDeg == null)
                mStackDeg = new ArrayList<Deg>();

            DegX = _DegX;
            DegY = _DegY;
            DegZ = _DegZ;

            synchronized (mStackDeg) {
                mStackDeg.add(this);

                while(mStackDeg.size() > 20)
                    mStackDeg.remove(0);
            }
        }
    }

    /**
     * Runs the averaging off the main thread in doInBackground and applies the resulting angle on
     * the main thread in onPostExecute, where touching views is allowed.
     */
    public class SaveValueSensor extends AsyncTask<Void, Void, Void> {
        private Deg mAvgDeg;
        private Deg mParDeg;

        public SaveValueSensor(final Deg _Deg) {
            mParDeg = _Deg;
            mAvgDeg = new Deg();
        }

        @Override
        protected Void doInBackground(Void... _Void) {
            // Returning here leaves the average at zero, so onPostExecute still runs and turns the
            // indicator to 0.
            if(getStackDeg() == null)
                return null;

            int iCount = 0;
            Deg objDeg;
            // Sums every entry except the last one in the stack. With only one entry iCount stays
            // 0, so the average remains 0 on all axes. The stack is locked as in Deg.put, which
            // runs on the main thread.
            synchronized (getStackDeg()) {
                for(int i=0; i<getStackDeg().size() - 1; i++) {
                    objDeg = null;
                    // A failed read leaves objDeg null, so that slot is skipped and not counted in
                    // iCount.
                    try {
                        objDeg = getStackDeg().get(i);
                    } catch (Exception ignored) { }

                    if(objDeg != null) {
                        ++iCount;
                        mAvgDeg.DegX = mAvgDeg.DegX + objDeg.DegX;
                        mAvgDeg.DegY = mAvgDeg.DegY + objDeg.DegY;
                        mAvgDeg.DegZ = mAvgDeg.DegZ + objDeg.DegZ;
                    }
                }
            }

            // The check avoids dividing by zero; with no counted entries all three averages stay
            // 0.
            if(iCount > 0) {
                mAvgDeg.DegX = mAvgDeg.DegX / iCount;
                mAvgDeg.DegY = mAvgDeg.DegY / iCount;
                mAvgDeg.DegZ = mAvgDeg.DegZ / iCount;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _Result) {
            if(mAvgDeg != null) {
                // Example: an average DegX of 5 gives an angle of about 45.87, and with DegY at 0
                // or above that value is used as is.
                float fAngle = mAvgDeg.DegX * 9.174312f;
                // A negative DegY mirrors the angle about ±90 through 2 × inversion − angle: 45.87
                // becomes 180 − 45.87 = 134.13, and −45.87 becomes −180 + 45.87 = −134.13. An
                // angle of exactly 0 takes the 90 branch and becomes 180.
                if(mAvgDeg.DegY < 0) {
                    float fInversionAngle = 0;
                    if(fAngle < 0)
                        fInversionAngle = -90;
                    else
                        fInversionAngle = 90;

                    fAngle = fInversionAngle - fAngle + fInversionAngle;
                }

                setRotationView(fAngle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanqr);
        // Locking portrait keeps the indicator's angle math tied to one screen orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Without a user in the intent, init is skipped and none of the views, the scanner or the
        // camera are set up, and onResume does not start scanning.
        mUserApp = (UserApp) getIntent().getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);
        if(mUserApp == null) {
            setNotStart(true);
            return;
        }

        init();
    }

    private void init() {
        // mStackDeg and mContext are assigned first because the sensor listener and the camera
        // listener set up below read them.
        mStackDeg = new ArrayList<>();
        mContext = ScanQRActivity.this;
        mPreviewView = findViewById(R.id.preview_view);

        mViewSeekBarZoom = findViewById(R.id.seekBarZoom);
        mZoomValueView = findViewById(R.id.currentZoom);
        mViewRotation = findViewById(R.id.rotationView);

        // Scanner receives this activity as its callback, so a detected barcode comes back through
        // finishedDetect.
        mScanner = new Scanner(this);
        mScanner.initBarCodeScanner();

        // Подключаем обработчики полос прокрутки
        initSeeks();

        // Подключаем обработчики кнопок
        initButtons();

        // Анимация
        initAnimation();


        // The provider arrives asynchronously. onResume may already have called startScan, where
        // bindPreview got a null provider and did nothing; this listener then calls startScan once
        // the provider exists, unless scanning is marked as not started.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        if(cameraProviderFuture == null)
            return;
        // The listener runs on the main executor, so the startScan and bindPreview calls it makes
        // stay on the UI thread. Any failure while getting the provider closes the screen.
        cameraProviderFuture.addListener(() -> {
                    try {
                        mCameraProvider = cameraProviderFuture.get();
                        // Камера обязательна для дальнейшей работы
                        if(mCameraProvider == null)
                            finish();

                        if(isNotStart() == false)
                            startScan();
                    } catch (final Exception exception) {
                        finish();
                    }
                }
                , ContextCompat.getMainExecutor(getContext()));


        SensorManager objSensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
        if(objSensorManager != null) {
            Sensor objSensor = objSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Each event makes a fresh Deg, pushes it onto the stack and starts a new
            // SaveValueSensor. The reading just pushed is normally the last entry, which that
            // task's sum leaves out.
            objSensorManager.registerListener(mSensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent _Event) {
                    Deg objDeg = new Deg();
                    objDeg.put(_Event.values[0], _Event.values[1], _Event.values[2]);

                    new SaveValueSensor(objDeg).execute();
                }
                @Override
                public void onAccuracyChanged(Sensor _Sensor, int _Value) { }
            }, objSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }


        // Инициализация настроек
        if(Settings.getBoolean(this, "Settings-SOUND") == true) {
            // Sound exists only when the Settings-SOUND setting is on; otherwise mSound stays null
            // and finishedDetect skips playback.
            mSound = new Sound(this);
            Sound.Ring objRing = new Sound.Ring();
            // ID 1 is the one finishedDetect passes to play, so both places must keep the same
            // number.
            objRing.setID(1);
            objRing.setResource(R.raw.sound_m_001_001_snapshot);
            objRing.setPriority(1);
            objRing.setCount(1);
            objRing.setLeftVolume(0.5f);
            objRing.setRightVolume(0.5f);
            mSound.init(objRing);
        }
    }

    private void initButtons() {
        ImageView viewButtonBack = findViewById(R.id.buttonBack);
        viewButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _View) {
                // Result code 1 is the same one set after a send finishes, so the caller sees no
                // difference between going back and a completed scan.
                setResult(1);
                finish();
            }
        });
        mViewShooting = findViewById(R.id.shootingView);
        mViewPlay = findViewById(R.id.playView);
        mViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        mViewStop = findViewById(R.id.stopView);
        mViewStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScan();
            }
        });
    }

    /**
     * Must run after initButtons has assigned mViewShooting; without that view, no animator is
     * created. Each run turns the view through a full circle in one second and repeats without
     * end.
     */
    private void initAnimation() {
        if(getViewShooting() != null) {
            mAnimation = ObjectAnimator.ofFloat(getViewShooting(), "rotation", 0f, 360f);
            mAnimation.setDuration(1000);
            mAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    private void initSeeks() {
        getSeekBarZoom().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int _Progress, boolean _fromUser) {
                // Данные приходят в диапазоне от 0 до 100, необходимо привести ихв настоящие значения ZOOM
                double dZoom = ((getMaxZoom() - getMinZoom()) / 100.0) * _Progress;
                // Maps progress onto the zoom range, rounded down to a tenth. With min 1, max 8 and
                // progress 50, dZoom is 3.5 and fZoom is 1 + 3.5 = 4.5.
                float fZoom = getMinZoom() + (Math.round(Math.floor(dZoom * 10)) / 10f);
                // Any result below 1.1 becomes 1.0. Progress 2 with min 1 and max 8 gives 1.1,
                // which passes unchanged.
                fZoom = fZoom - 1.1f < 0 ? 1.0f : fZoom;
                setZoom(fZoom);
                setValueViewZoom();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Масштаб по умолчанию
        float fProgress = (getMaxZoom() - getMinZoom()) / 100;
        int iProgress = Math.round(fProgress);
        getSeekBarZoom().setProgress(iProgress);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the camera that onPause unbound. For a screen started without a user the flag
        // stays true, so nothing starts.
        if(isNotStart() == false)
            startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The camera is unbound, the accelerometer listener is removed and the analysis thread is
        // shut down, so no frame or sensor work continues once the screen is gone.
        stopScan();
        if(mSensorListener != null)
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mSensorListener);
        mExecutorAnalysis.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Rebuilds both use cases on every call, so the new analyzer attaches to the current Scanner
     * and the new preview attaches to the current preview surface.
     */
    private void bindPreview(ProcessCameraProvider _CameraProvider) {
        // Проверка, камера должна быть доступна
        if(_CameraProvider == null)
            return;

        Preview preview = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

        // Камера должна быть доступна для дальнейшей работы

        mImageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
        // Every bind analyzes on the screen's one single-thread executor, shut down in onDestroy.
        mImageAnalysis.setAnalyzer(mExecutorAnalysis, new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy _ImageProxy) {
                // Проверка
                if(_ImageProxy == null)
                    return;

                // The null check on getScanner covers screens where init did not create a scanner.
                if(getScanner() != null)
                    getScanner().detectBarCode(_ImageProxy, null);
            }
        });

        // startScan can run many times (resume, play button, token refresh), so use cases from an
        // earlier bind are removed before binding again.
        _CameraProvider.unbindAll();

        // Binding ties the camera to this activity's lifecycle. mCamera is set only here, and
        // until then the zoom getters and setZoom find no camera.
        mCamera = _CameraProvider.bindToLifecycle(this,
                cameraSelector, mImageAnalysis, preview);

        setValueViewZoom();

        setShooting(true);
    }

    private void startAnimationShootting() {
        if(getViewShooting() != null) {
            // When no animator exists yet it is only created on this call; it starts on the next
            // call.
            if(getAnimation() == null)
                initAnimation();
            else
                getAnimation().start();
        }
    }

    private void stopAnimationShootting() {
        if(getViewShooting() != null) {
            if(getAnimation() != null)
                getAnimation().cancel();
        }
    }

    private void setRotationView(float _Angle) {
        if(getViewRotation() != null)
            getViewRotation().setRotation(_Angle);
    }

    private void setValueViewZoom() {
        if(getZoomValueView() != null) {
            // A zero ratio means no camera or zoom state was found, and the label is cleared
            // instead of showing 0.
            if(getCurrentZoom() > 0)
                getZoomValueView().setText(Float.toString(getCurrentZoom()) + "\u0425");
            else
                getZoomValueView().setText("");
        }
    }

    /**
     * Reads the camera's zoom state and returns 0 at the first missing step. getMinZoom and
     * getMaxZoom below use the same chain.
     */
    private float getCurrentZoom() {
        if(getCamera() != null) {
            CameraInfo cameraInfo = getCamera().getCameraInfo();
            if(cameraInfo != null) {
                if(cameraInfo.getZoomState() != null) {
                    ZoomState zoomState = cameraInfo.getZoomState().getValue();
                    return zoomState.getZoomRatio();
                }
            }
        }

        return 0;
    }
    private float getMinZoom() {
        if(getCamera() != null) {
            CameraInfo cameraInfo = getCamera().getCameraInfo();
            if(cameraInfo != null) {
                if(cameraInfo.getZoomState() != null) {
                    ZoomState zoomState = cameraInfo.getZoomState().getValue();
                    return zoomState.getMinZoomRatio();
                }
            }
        }

        return 0;
    }
    private float getMaxZoom() {
        if(getCamera() != null) {
            CameraInfo cameraInfo = getCamera().getCameraInfo();
            if(cameraInfo != null) {
                if(cameraInfo.getZoomState() != null) {
                    ZoomState zoomState = cameraInfo.getZoomState().getValue();
                    return zoomState.getMaxZoomRatio();
                }
            }
        }

        return 0;
    }
    private void setZoom(float _Value) {
        if(getCamera() != null) {
            getCamera().getCameraControl().setZoomRatio(_Value);
        }
    }

    /**
     * Also called from onPause, onDestroy and finishedDetect. Unbinding stops both preview and
     * analysis, so no further barcode is reported until startScan binds again.
     */
    private void stopScan() {
        setShooting(false);
        if(getCameraProvider() != null)
            getCameraProvider().unbindAll();
    }

    @Override
    public void finishedDetect(Barcode _MLKITBarcode) {
        // A null barcode is ignored and scanning continues. A real one is sent once, and stopScan
        // right after keeps later frames from sending it again.
        if(_MLKITBarcode != null) {
            // Отправляем данные в журнал
            new SendValueQR(getContext(), this).start(mUserApp, getSessionFromQR(_MLKITBarcode.getRawValue()));

            if(getSound() != null)
                getSound().play(1);

            // Выключаем камеру
            stopScan();
        }
    }


    @Override
    public void onFinish_Login(final UserApp _UserApp) {

        // After a failed refresh only a message is shown and the camera stays off. The user can
        // press play, which tries the refresh again because the token is still missing.
        if(_UserApp == null) {
            Lib.showMessage(this, getResources().getString(R.string.ServerErr), "");
            return;
        } else {
            // The refreshed token is stored in the screen's own user first, so the startScan that
            // follows finds it and binds the camera.
            mUserApp.onFinishUpdateToken(_UserApp);
            startScan();
        }
    }

    @Override
    public void onFinish_SendValueQR(boolean _ResultInsert, int _CodeErr) { // CodeErr - заполнено, значит ошибка
        // The result screen gets MODE_OK or MODE_ERR from the insert result. The error code is
        // added only when it is nonzero.
        Intent intentResult = new Intent(this, LogResActivity.class);
        if(_ResultInsert == true)
            intentResult.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_OK);
        else
            intentResult.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_ERR);

        if(_CodeErr != 0)
            intentResult.putExtra(Const.PARAMETER_ACTIVITY_LOG_ERR, _CodeErr);

        startActivity(intentResult);

        // Чистим стек
        setResult(1);
        finish();
    }

    private void startScan() {
        // Clears the not-started flag so that later onResume calls restart the camera. Every
        // caller runs only after init, which in turn runs only when onCreate found a user, so
        // mUserApp is set here.
        setNotStart(false);

        // With no token, the camera is not bound; Login reports back through onFinish_Login, which
        // calls this method again.
        if(mUserApp.getToken() == null) {
            mUserApp.setFlagisReceivingToken(false);
            mUserApp.updateToken(this, this);
        } else
            // Включаем камеру
            bindPreview(getCameraProvider());
    }

    /**
     * Returns the text before the first underscore: "abc_123" gives "abc" and "_x" gives an empty
     * string. Without an underscore, indexOf returns -1, substring throws, and the exception is
     * swallowed, so the result is empty. A null value also gives an empty string.
     */
    private String getSessionFromQR(String _QRValue) {
        String sResult = "";
        if(_QRValue == null)
            return "";
        try {
            sResult = _QRValue.substring(0, _QRValue.indexOf("_"));
        } catch (Exception ignored) { }
        return sResult;
    }
}
