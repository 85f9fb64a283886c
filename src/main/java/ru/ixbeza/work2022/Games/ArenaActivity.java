/*
 * Runs a game in which targets fall down a SurfaceView and score when touched. Targets are spawned
 * on a timer, then moved and drawn frame by frame on a separate HandlerThread, and they score
 * again when they pass the bottom edge. The main thread, the AsyncTasks and the drawing thread
 * share the current Game with its map of active targets, the stop flag and the arena size. The
 * surface callbacks start the drawing thread and the spawn, speed-up and auto-stop timers.
 * Lifecycle callbacks and a rewarded ad pause them by setting the stop flag and clearing pending
 * callbacks, and onResume or resumeGame restart them. A touch runs CheckTouch, which marks hit
 * targets, plays a sound, may show a rewarded ad and hands the score change to ChangeScore;
 * stopGame ends the game by opening GameActivity with the finished Game.
 */
package ru.ixbeza.work2022.Games;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Settings.Settings;
import ru.ixbeza.lib.Sound.Sound;
import ru.ixbeza.work2022.Ad.Ad;
import ru.ixbeza.work2022.Ad.LookAd;
import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

//------------------------------------------------------------------------------
public class ArenaActivity extends Activity implements
        View.OnTouchListener,
        SurfaceHolder.Callback,
        Ad.Callback,
        LookAd.Callback {

  /**
   * Set to this activity in init, so the inner tasks and runnables can reach it.
   */
  private Activity
          mActivity;

  private Context
          mContext;

  /**
   * Created in init on every launch; whether it preloads a rewarded ad depends on Lib.isEnableAd.
   */
  private Ad
          mAd;

  /**
   * Stays null when the sound setting is off, so every sound call goes through playSound or a null
   * check.
   */
  private Sound
          mSound;

  /**
   * Resized in init to the computed arena width and height.
   */
  private LinearLayout
          mContainerArena;

  private SurfaceView
          mSurface;

  /**
   * Score view wrapper; ChangeScore writes the running total into it.
   */
  private Score
          mScore;

  private Button
          mButtonStop;

  /**
   * Knife icons that spin while the game runs; any of them may be absent, which the animation code
   * checks.
   */
  private ImageView
          mImageViewKnife1,
          mImageViewKnife2,
          mImageViewKnife3,
          mImageViewKnife4,
          mImageViewKnife5;

  private ObjectAnimator
          mAnimationKnife1,
          mAnimationKnife2,
          mAnimationKnife3,
          mAnimationKnife4,
          mAnimationKnife5;

  /**
   * Drawing thread for the current surface. It is replaced on every startGame and quit when the
   * surface is destroyed.
   */
  private ActiveGame
          mActiveGame;

  /**
   * Main-thread handlers for the auto-stop after a quiet period, for target spawning and for
   * speed-up. The spawn and speed-up handlers are created lazily in newTarget and changeSpeed.
   */
  private Handler
          mHandlerAutoStop,
          mHandlerNewTarget,
          mHandlerChangeSpeed;

  /**
   * Arena size in pixels, taken first from the display in init and then from surfaceChanged. The
   * drawing thread and AddNewTarget read it.
   */
  private int
          mWidthArena = 0,
          mHeightArena = 0;

  /**
   * Time of the last ACTION_DOWN, as given by Lib.currentTime(0).
   */
  private long
          mLastTimeTouch;

  /**
   * The running game: speed, score, id and the map of active targets shared with the drawing
   * thread and the tasks. A new one is created only on the first start or when this is null.
   */
  private Game
          mCurrentGame;

  /**
   * The middle or high target whose hit opened the rewarded ad; onFinish_LookAd picks the bonus
   * from its type.
   */
  private Target
          mLastTouchTarget = null;

  /**
   * mFlagStop halts spawning, frame scheduling and new targets. mFlagLookAd blocks a second ad
   * while one is showing. mFlagFirstStart tells surfaceCreated to make a new Game. mFlagEnabledAd
   * is the ad setting read in init.
   */
  private boolean
          mFlagStop = false,
          mFlagLookAd = false,
          mFlagFirstStart = true,
          mFlagEnabledAd= false;

  /**
   * Auto-stop ends the game only if it is still running. Spawn starts an AddNewTarget task, whose
   * completion schedules the next spawn. Speed-up multiplies the speed by 0.9 while it is above
   * MAX_GAME_SPEED_ONE_IN_MS, so 10 becomes 9 and then 8.1. It calls changeSpeed in either case,
   * so it keeps running until its handler is cleared.
   */
  private Runnable
          mRunAutoStop = new Runnable() { @Override public void run() { if (!isStop() ) { stopGame();  if ( getHandlerAutoStop() != null ) getHandlerAutoStop().removeCallbacksAndMessages(null); } } },
          mRunNewTarget = new Runnable() { @Override public void run() { if (!isStop() ) new AddNewTarget().execute(); } },
          mRunChangeSpeed = new Runnable() { @Override public void run() { if (( getCurrentGame() != null ) && ( getCurrentGame().getSpeed() > Const.MAX_GAME_SPEED_ONE_IN_MS )) getCurrentGame().setSpeed( getCurrentGame().getSpeed() * 0.9f); changeSpeed(); } };

  //------------------------------------------------------------------------------
  private Activity getActivity() { return mActivity; }

  private Context getContext() { return mContext; }

  private Ad getAd() { return mAd; }

  private Game getCurrentGame() { return mCurrentGame; }

  private Score getScore() { return mScore; }

  private Sound getSound() { return mSound; }

  private ActiveGame getArena() { return mActiveGame; }

  private Handler getHandlerNewTarget() { return mHandlerNewTarget; }

  private Handler getHandlerChangeSpeed() { return mHandlerChangeSpeed; }

  private int getWidth() { return mWidthArena; }

  private int getHeight() { return mHeightArena; }

  private long getLastTimeTouch() { return mLastTimeTouch; }

  private void setLastTimeTouch(long aLastTimeTouch) { mLastTimeTouch = aLastTimeTouch; }

  private Handler getHandlerAutoStop() { return mHandlerAutoStop; }

  private ImageView getViewKnife1() { return mImageViewKnife1; }

  private ImageView getViewKnife2() { return mImageViewKnife2; }

  private ImageView getViewKnife3() { return mImageViewKnife3; }

  private ImageView getViewKnife4() { return mImageViewKnife4; }

  private ImageView getViewKnife5() { return mImageViewKnife5; }

  private ObjectAnimator getAnimationKnife1() { return mAnimationKnife1; }

  private ObjectAnimator getAnimationKnife2() { return mAnimationKnife2; }

  private ObjectAnimator getAnimationKnife3() { return mAnimationKnife3; }

  private ObjectAnimator getAnimationKnife4() { return mAnimationKnife4; }

  private ObjectAnimator getAnimationKnife5() { return mAnimationKnife5; }

  private boolean isStop() { return mFlagStop; }

  private void setStop(boolean aFlagStop) { mFlagStop = aFlagStop; }

  private boolean isLookAd() { return mFlagLookAd; }

  private void setLookAd( boolean aLookAd ) { mFlagLookAd = aLookAd; }

  private boolean isFirstStart() { return mFlagFirstStart; }

  private boolean isEnabledAd() { return mFlagEnabledAd; }

  private Target getLastTouchTarget() { return mLastTouchTarget; }

  private void setLastTouchTarget(Target aLastTouchTarget) { mLastTouchTarget = aLastTouchTarget; }

  private Button getButtonStop() { return mButtonStop; }

  private void hideButtonStop() { if ( getButtonStop() != null ) getButtonStop().setVisibility(View.GONE); }

  private void showButtonStop() { if ( getButtonStop() != null ) getButtonStop().setVisibility(View.VISIBLE); }

  //------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // init must run first, because it creates the views, handlers, Score and Sound that every
    // later step uses.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_arena);

    init();
    setViewsValue();
    // ChangeScore ignores a zero value in onPostExecute, so this task leaves the score as it is.
    new ChangeScore(0).execute();
  }

  //------------------------------------------------------------------------------
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns false without calling the superclass, so key presses get none of the default
    // Activity key handling here.
    return false;
  }

  //------------------------------------------------------------------------------
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The game starts here rather than in onCreate because drawing needs the surface holder. The
    // first call creates a new Game. Later calls, after the surface is recreated, clear the stop
    // flag and continue the same Game on a new drawing thread.
    if ( isFirstStart() ) {
      startGame(holder);
      mFlagFirstStart = false;
    } else {
      setStop(false);
      startGame(holder);
    }
  }

  //------------------------------------------------------------------------------
  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    // The size is updated only once a drawing thread exists; the frame loop and AddNewTarget read
    // these values.
    if (getArena() != null ) {
      mWidthArena = width;
      mHeightArena = height;
    }
  }

  //------------------------------------------------------------------------------
  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // Stop is set first, so the drawing thread schedules no further frame before its looper quits.
    setStop(true);

    if (getArena() != null ) getArena().quit();
  }

  //------------------------------------------------------------------------------
  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Only the press counts. Moves and releases are consumed by returning true but otherwise
    // ignored.
    if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
      setLastTimeTouch( Lib.currentTime(0) );

      // Each press restarts the inactivity countdown, so the game ends TIME_AUTOSTOP_GAME after
      // the last touch.
      if ( getHandlerAutoStop() != null ) {
        getHandlerAutoStop().removeCallbacksAndMessages(null);
        getHandlerAutoStop().postDelayed(mRunAutoStop, Const.TIME_AUTOSTOP_GAME );
      }

      // Hit testing runs on a worker thread against the game's map of active targets.
      new CheckTouch(getCurrentGame().getActiveTargets(), motionEvent.getX(),motionEvent.getY()).execute();
    }

    return true;
  }

  //------------------------------------------------------------------------------
  @Override
  protected void onStart() {
    super.onStart();

    // Clears the stop flag and refreshes the targets' move times if a pause was recorded; the
    // frame loop and spawning restart in onResume.
    setStop(false);
    updateLastTimeTargets();
    showButtonStop();
  }

  //------------------------------------------------------------------------------
  @Override
  protected void onResume() {
    super.onResume();

    // Reuses the pause time recorded by onPause before updateLastTimeTargets clears it to 0.
    setStop(false);
    updateLastTimeTargets();
    // onPause cancelled the next frame and target spawning, so both start again here.
    if ( getArena() != null ) getArena().getReceiver().sendEmptyMessage(ActiveGame.COMMAND_MOVE);
    newTarget();
    showButtonStop();
  }

  //------------------------------------------------------------------------------
  @Override
  public void onPause() {
    super.onPause();

    // Records the pause time so updateLastTimeTargets can tell that a pause happened, drops the
    // pending frame and cancels spawning. Only onDestroy and startLookAd also cancel the speed-up
    // handler.
    setStop(true);
    if ( getArena() != null ) {
      if ( getCurrentGame() != null ) getCurrentGame().setTimePause( Lib.currentTime(0) );

      getArena().clearRepeat();
    }
    if ( getHandlerNewTarget() != null ) getHandlerNewTarget().removeCallbacksAndMessages(null);

    hideButtonStop();
  }

  //------------------------------------------------------------------------------
  @Override
  protected void onStop() {
    super.onStop();

    // Repeats the pause steps of onPause but leaves the stop button as it is.
    setStop(true);
    if ( getArena() != null ) {
      if ( getCurrentGame() != null ) getCurrentGame().setTimePause( Lib.currentTime(0) );

      getArena().clearRepeat();
    }
    if ( getHandlerNewTarget() != null ) getHandlerNewTarget().removeCallbacksAndMessages(null);
  }

  //------------------------------------------------------------------------------
  @Override
  public void onDestroy() {
    super.onDestroy();

    // Same pause steps as onPause, plus the speed-up loop is cancelled.
    setStop(true);
    if ( getArena() != null ) {
      if ( getCurrentGame() != null ) getCurrentGame().setTimePause( Lib.currentTime(0) );

      getArena().clearRepeat();
    }
    if ( getHandlerNewTarget() != null ) getHandlerNewTarget().removeCallbacksAndMessages(null);
    if ( getHandlerChangeSpeed() != null ) getHandlerChangeSpeed().removeCallbacksAndMessages(null);
  }

  //------------------------------------------------------------------------------
  @Override
  public void onFinish_LookAd(LookAd aLookAd) {
    // Only middle and high targets are ever stored as the last touch target, so only those two
    // types have a bonus case.
    if ( getLastTouchTarget() != null ) {
      // Bonus for the watched ad depends on the touched target type
      switch (getLastTouchTarget().getType()) {
        case Const.TARGET_TYPE_MIDDLE:
          new ChangeScore(Const.SCORE_ADD_MIDDLE).execute();
          break;
        case Const.TARGET_TYPE_HIGHT:
          new ChangeScore(Const.SCORE_ADD_HIGH).execute();
      }
    }

    // resumeGame restarts drawing, spawning and speed-up. The stop and look-ad flags are cleared
    // in finishLookAd, which onClose_LookAd calls.
    resumeGame();

    // Records the watched ad through LookAd's own task, with this activity as its callback.
    if ( aLookAd != null ) aLookAd.new InsertDBInt(this, this).execute();
  }

  //------------------------------------------------------------------------------
  @Override
  public void onInsertLookAdDBInt(LookAd aLookAd) {}

  //------------------------------------------------------------------------------
  @Override
  public void onUpdateLookAdDBInt() {}

  //------------------------------------------------------------------------------
  @Override
  public void onDeleteLookAdDBInt() {}

  //------------------------------------------------------------------------------
  @Override
  public void onUpdateLookAdDBExportedInt() {}

  //------------------------------------------------------------------------------
  @Override
  public void onClose_LookAd() { finishLookAd(); }

  //------------------------------------------------------------------------------
  @Override
  public void onSelectLookAdDBInt(LookAd aLookAd) {}

  //------------------------------------------------------------------------------
  private void init() {
    // Both references point to this activity, so inner classes and anonymous runnables can use
    // them.
    mActivity = this;
    mContext = this;

    mContainerArena = (LinearLayout) findViewById( R.id.containerArena );

    Point mPoint = new Point();
    Display mDisplay = getWindowManager().getDefaultDisplay();
    try {
      // getRealSize includes the system bars; where the method is missing, getSize is used
      // instead.
      mDisplay.getRealSize(mPoint);
    } catch ( NoSuchMethodError e ) {
      // getRealSize is missing on old platforms
      mDisplay.getSize(mPoint);
    }
    mWidthArena = mPoint.x;
    // The arena height leaves room for the stop button and the knife row. For example, a 2000 px
    // display with a 150 px button and a 100 px icon gives 1750 px.
    mHeightArena = mPoint.y - Math.round(getResources().getDimension(R.dimen.button_height)) - Math.round(getResources().getDimension(R.dimen.icon_knife_size));

    // The cast requires the container's parent to be a CoordinatorLayout; the container is then
    // set to the computed arena size.
    CoordinatorLayout.LayoutParams mParams = (CoordinatorLayout.LayoutParams) mContainerArena.getLayoutParams();
    mParams.height = mHeightArena;
    mParams.width  = mWidthArena;
    mParams.setMargins(0, 0, 0, 0);

    mContainerArena.setLayoutParams(mParams);

    mSurface = (SurfaceView) findViewById(R.id.surfaceArena);
    // Both the touches and the surface lifecycle of the SurfaceView are routed to this activity.
    mSurface.setOnTouchListener(this);
    mSurface.getHolder().addCallback(this);

    mImageViewKnife1 = (ImageView) findViewById( R.id.iconKnife1 );
    mImageViewKnife2 = (ImageView) findViewById( R.id.iconKnife2 );
    mImageViewKnife3 = (ImageView) findViewById( R.id.iconKnife3 );
    mImageViewKnife4 = (ImageView) findViewById( R.id.iconKnife4 );
    mImageViewKnife5 = (ImageView) findViewById( R.id.iconKnife5 );

    // The Score must exist before any ChangeScore task reaches onPostExecute.
    mScore = new Score(this);
    mScore.init();

    // The auto-stop handler exists from the start, so onTouch and startGame can always restart it.
    mHandlerAutoStop = new Handler();

    initAnimation();

    initButtons();

    // Sounds are registered only when the sound setting is on. The grinder plays for a missed
    // target, and the ok and bad sounds are picked by the sign of a touch's score change, each at
    // its own volume.
    if ( Settings.getBoolean( this, "Settings-SOUND" ) ) {
      mSound = new Sound(this);

      Sound.Ring aRing = new Sound.Ring();
      aRing.setID(Const.SOUND_COFFEE_GRINDER);
      aRing.setResource( R.raw.sound_001_coffee_grinder );
      aRing.setPriority(1);
      aRing.setCount(1);
      aRing.setLeftVolume(1.0f);
      aRing.setRightVolume(1.0f);
      mSound.init(aRing);

      aRing = new Sound.Ring();
      aRing.setID(Const.SOUND_OK);
      aRing.setResource(R.raw.sound_002_ok);
      aRing.setPriority(1);
      aRing.setCount(1);
      aRing.setLeftVolume(0.3f);
      aRing.setRightVolume(0.3f);
      mSound.init(aRing);

      aRing = new Sound.Ring();
      aRing.setID(Const.SOUND_BAD);
      aRing.setResource(R.raw.sound_003_bad);
      aRing.setPriority(1);
      aRing.setCount(1);
      aRing.setLeftVolume(0.7f);
      aRing.setRightVolume(0.7f);
      mSound.init(aRing);
    }

    // Ad receives this activity for both of its callback interfaces.
    mAd = new Ad(this, this, this);

    mFlagEnabledAd = Settings.getBoolean( this, "Settings-AD" );

    // A rewarded ad is preloaded so one can be shown at the first middle or high hit; startLookAd
    // starts a new load when none is ready.
    if ( Lib.isEnableAd(this) ) mAd.loadRewarded();
  }

  //------------------------------------------------------------------------------
  private void initButtons() {

    mButtonStop = (Button) findViewById( R.id.buttonStop );

    // Pressing the button ends the game at once, in the same way as the auto-stop.
    mButtonStop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { stopGame(); }
    });

    mButtonStop.setVisibility(View.VISIBLE);
  }

  //------------------------------------------------------------------------------
  private void setViewsValue() {

  }

  //------------------------------------------------------------------------------
  private void initAnimation() {

    // Each knife icon spins one full turn per second, forever, at a constant rate. The animators
    // are only built here; startGame starts them.
    if ( getViewKnife1() != null ) {
      mAnimationKnife1 = ObjectAnimator.ofFloat(getViewKnife1(), "rotation", 0f, 360f);
      mAnimationKnife1.setDuration(1000); // 1 seconds  or 1000 millisecond
      mAnimationKnife1.setRepeatCount(ObjectAnimator.INFINITE);
      mAnimationKnife1.setInterpolator(new LinearInterpolator());
    }

    if ( getViewKnife2() != null ) {
      mAnimationKnife2 = ObjectAnimator.ofFloat(getViewKnife2(), "rotation", 0f, 360f);
      mAnimationKnife2.setDuration(1000); // 1 seconds  or 1000 millisecond
      mAnimationKnife2.setRepeatCount(ObjectAnimator.INFINITE);
      mAnimationKnife2.setInterpolator(new LinearInterpolator());
    }

    if ( getViewKnife3() != null ) {
      mAnimationKnife3 = ObjectAnimator.ofFloat(getViewKnife3(), "rotation", 0f, 360f);
      mAnimationKnife3.setDuration(1000); // 1 seconds  or 1000 millisecond
      mAnimationKnife3.setRepeatCount(ObjectAnimator.INFINITE);
      mAnimationKnife3.setInterpolator(new LinearInterpolator());
    }

    if ( getViewKnife4() != null ) {
      mAnimationKnife4 = ObjectAnimator.ofFloat(getViewKnife4(), "rotation", 0f, 360f);
      mAnimationKnife4.setDuration(1000); // 1 seconds  or 1000 millisecond
      mAnimationKnife4.setRepeatCount(ObjectAnimator.INFINITE);
      mAnimationKnife4.setInterpolator(new LinearInterpolator());
    }

    if ( getViewKnife5() != null ) {
      mAnimationKnife5 = ObjectAnimator.ofFloat(getViewKnife5(), "rotation", 0f, 360f);
      mAnimationKnife5.setDuration(1000); // 1 seconds  or 1000 millisecond
      mAnimationKnife5.setRepeatCount(ObjectAnimator.INFINITE);
      mAnimationKnife5.setInterpolator(new LinearInterpolator());
    }
  }

  //------------------------------------------------------------------------------
  private void startAnimationKnifes() {

    // Each animator runs only if both its view and its animator were created.
    if (( getViewKnife1() != null ) && ( getAnimationKnife1() != null )) getAnimationKnife1().start();
    if (( getViewKnife2() != null ) && ( getAnimationKnife2() != null )) getAnimationKnife2().start();
    if (( getViewKnife3() != null ) && ( getAnimationKnife3() != null )) getAnimationKnife3().start();
    if (( getViewKnife4() != null ) && ( getAnimationKnife4() != null )) getAnimationKnife4().start();
    if (( getViewKnife5() != null ) && ( getAnimationKnife5() != null )) getAnimationKnife5().start();
  }

  //------------------------------------------------------------------------------
  private void stopAnimationKnifes() {

    if (( getViewKnife1() != null ) && ( getAnimationKnife1() != null )) getAnimationKnife1().cancel();
    if (( getViewKnife2() != null ) && ( getAnimationKnife2() != null )) getAnimationKnife2().cancel();
    if (( getViewKnife3() != null ) && ( getAnimationKnife3() != null )) getAnimationKnife3().cancel();
    if (( getViewKnife4() != null ) && ( getAnimationKnife4() != null )) getAnimationKnife4().cancel();
    if (( getViewKnife5() != null ) && ( getAnimationKnife5() != null )) getAnimationKnife5().cancel();
  }

  //------------------------------------------------------------------------------
  private void newTarget() {

    // A stopped game spawns nothing, and no handler is needed yet.
    if ( isStop()) return;

    if ( getHandlerNewTarget() == null ) mHandlerNewTarget = new Handler();

    if ( getCurrentGame() == null ) return;

    // A speed of 0 would divide by zero below, so spawning stays off.
    if (getCurrentGame().getSpeed() == 0 ) return;

    // The time since the last spawn is measured in speed units, with the speed rounded up. For
    // example, 900 elapsed at speed 8.1 gives round(900 / 9) = 100.
    Long mInterval = Math.round(( Lib.currentTime(0) - getCurrentGame().getLastTimeAddTargetTime() ) / Math.ceil(getCurrentGame().getSpeed())) ;

    Long mHalfIntervalAddTarget ;
    try {
      // Half of the 200-unit spawn window used below.
      mHalfIntervalAddTarget = Long.parseLong(Integer.toString(100));
    } catch ( Exception e ) {
      return;
    }

    // Any pending spawn is dropped, so at most one is queued.
    getHandlerNewTarget().removeCallbacksAndMessages(null);

    // If more than 200 units have passed, the next spawn waits the fixed INTERVAL_NEW_TARGET.
    // Otherwise it waits the rest of the window scaled back by the rounded-up speed: 100 units
    // elapsed at speed 8.1 gives (200 - 100) * 9 = 900.
    if ( mInterval.compareTo( mHalfIntervalAddTarget * 2 ) > 0 ) {
      getHandlerNewTarget().postDelayed(mRunNewTarget, Const.INTERVAL_NEW_TARGET );
    } else {
      // The elapsed value is clamped to at least 1, so the remaining window is at most 199 units.
      if ( mInterval.compareTo( 1L ) < 0 ) mInterval = 1L;

      long mInt = 0;
      try {
        mInt = Math.round(( mHalfIntervalAddTarget * 2 - mInterval ) * Math.ceil(getCurrentGame().getSpeed()));
      } catch ( Exception e ) { }

      // A wait of 1 or less posts nothing; this happens when exactly 200 units have passed.
      if ( Long.valueOf(1L).compareTo( mInt ) < 0 ) getHandlerNewTarget().postDelayed(mRunNewTarget, mInt );
    }
  }

  //------------------------------------------------------------------------------
  private void changeSpeed() {

    // Arms one speed-up after INTERVAL_CHANGE_GAME_SPEED. mRunChangeSpeed calls this method again,
    // which forms the repeating loop.
    if ( getHandlerChangeSpeed() == null ) mHandlerChangeSpeed = new Handler();

    getHandlerChangeSpeed().removeCallbacksAndMessages(null);
    getHandlerChangeSpeed().postDelayed(mRunChangeSpeed, Const.INTERVAL_CHANGE_GAME_SPEED );
  }

  //------------------------------------------------------------------------------
  private void startGame(SurfaceHolder holder) {

    // The knives spin whenever a surface starts the game, whether it is new or continued.
    startAnimationKnifes();

    // A game kept from an earlier surface continues with its speed, score and targets.
    if ((isFirstStart()) || ( mCurrentGame == null )) {
      mCurrentGame = new Game();
      mCurrentGame.generateID();
      mCurrentGame.setSpeed(Const.DEFAULT_GAME_SPEED_ONE_IN_MS);
      mCurrentGame.setStatus(Const.STATUS_GAME_PLAY);
    }

    // Only one drawing thread may draw on the surface, so the old one is quit before the new one
    // takes the holder.
    if ( mActiveGame != null ) mActiveGame.quit();

    mActiveGame = new ActiveGame(holder);

    // Drawing begins once the thread's looper is ready, in ActiveGame.onLooperPrepared.
    mActiveGame.start();

    newTarget();
    changeSpeed();

    // The inactivity countdown starts with the game, so a game with no touches still ends.
    if ( getHandlerAutoStop() != null ) {
      getHandlerAutoStop().removeCallbacksAndMessages(null);
      getHandlerAutoStop().postDelayed(mRunAutoStop, Const.TIME_AUTOSTOP_GAME );
    }
  }

  //------------------------------------------------------------------------------
  private void stopGame() {

    // Stop is set first, so the drawing thread, the spawner and the runnables schedule no more
    // work while the activity finishes.
    setStop(true);
    if ( getSound() != null ) getSound().stop();

    if ( getCurrentGame() != null ) {
      // The game is marked complete before it is put into the intent, so GameActivity receives the
      // final status and score.
      getCurrentGame().setStatus(Const.STATUS_GAME_COMPLETE);

      Intent mIntent = new Intent(this, GameActivity.class);
      mIntent.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_GAME_ACTIVITY_AFTER_GAME );
      mIntent.putExtra(Const.PARAMETER_ACTIVITY_GAME , getCurrentGame() );
      startActivity(mIntent);
    }

    // The arena closes whether or not a game existed.
    finish();
  }

  //------------------------------------------------------------------------------
  private void updateLastTimeTargets() {

    // Without a game there are neither targets nor a pause time to reset.
    if ( getCurrentGame() == null ) return;

    Long mTimePausePeriod = getCurrentGame().getTimePause() ;

    if ( getCurrentGame().getActiveTargets() != null ) {
      // A pause time above 1 means a pause was recorded by onPause, onStop, onDestroy or
      // startLookAd. Only then does every active target get the current time as its last move
      // time.
      if ( mTimePausePeriod.compareTo(1L) > 0 ) {
        Target aTarget;
        for (String mKey : getCurrentGame().getActiveTargets().keySet()) {
          aTarget = getCurrentGame().getActiveTargets().get(mKey);
          aTarget.setLast_Move_Time(Lib.currentTime(0));
          getCurrentGame().getActiveTargets().put(aTarget.getID(), aTarget);
        }
      }
    }

    // The pause time is cleared so that a later call without a new pause leaves the targets as
    // they are.
    getCurrentGame().setTimePause(0L);
  }

  //------------------------------------------------------------------------------
  private void playSound(int aResource ) {

    // Does nothing when sound is disabled, because the Sound object is then null.
    if ( getSound() != null ) getSound().play(aResource);
  }

  //------------------------------------------------------------------------------
  private void startLookAd(Target aTarget) {

    // The ad needs both the Ad object and the hit target that decides the bonus.
    if (( getAd() == null ) || ( aTarget == null )) return;

    // Uses the same pause steps as onPause and also cancels the speed-up, so the game is frozen
    // while the ad plays.
    if ( getAd().isLoaded() ) {
      setStop(true);
      if ( getArena() != null ) {
        if ( getCurrentGame() != null ) getCurrentGame().setTimePause( Lib.currentTime(0) );

        getArena().clearRepeat();
      }
      if ( getHandlerNewTarget() != null ) getHandlerNewTarget().removeCallbacksAndMessages(null);
      if ( getHandlerChangeSpeed() != null ) getHandlerChangeSpeed().removeCallbacksAndMessages(null);

      setLookAd(true);

      getAd().answerShowRewarded(aTarget);
    } else {
      // When no ad is ready, a load starts and the game goes on without a bonus for this hit.
      getAd().loadRewarded();
    }
  }

  //------------------------------------------------------------------------------
  private void finishLookAd() {

    // The flags are cleared before resumeGame, so newTarget and the frame loop are not blocked by
    // the stop flag.
    setStop(false);
    setLookAd(false);

    resumeGame();
  }

  //------------------------------------------------------------------------------
  private void resumeGame() {

    // Nothing restarts without a drawing thread.
    if ( getArena() == null ) return;

    updateLastTimeTargets();
    // clearRepeat left no frame pending, so a single COMMAND_MOVE restarts the self-scheduling
    // frame loop.
    getArena().getReceiver().sendEmptyMessage(ActiveGame.COMMAND_MOVE);
    newTarget();
    changeSpeed();
    showButtonStop();
  }

  //------------------------------------------------------------------------------
  public class AddNewTarget extends AsyncTask<Void, Void, Void> {

    /**
     * Runs on a worker thread and writes the new target into the shared Game.
     */
    @Override
    protected Void doInBackground(Void... voids) {

      if ( getCurrentGame() == null ) return null;
      if ( isStop()) return null;

      Target mTarget;
      Random mRandom = new Random();
      // There are 21 equally likely values: 0 to 14 give low (15 in 21), 15 to 18 give middle (4
      // in 21), 19 gives ban and 20 gives high (1 in 21 each).
      int mRandomValue = mRandom.nextInt( 21 );

      if ( mRandomValue < 15) {
        mTarget = new Target(Const.TARGET_TYPE_LOW);
      } else if ( mRandomValue < 19 ) {
        mTarget = new Target(Const.TARGET_TYPE_MIDDLE);
      } else if ( mRandomValue == 19 ) {
        mTarget = new Target(Const.TARGET_TYPE_BAN);
      } else {
        mTarget = new Target(Const.TARGET_TYPE_HIGHT);
      }

      // X snaps to one of 32 columns. For example, if width - SIZE_TARGET - 20 were 960, the step
      // would be 30 and X would range from 0 to 930.
      int mX = Math.round((getWidth() - Const.SIZE_TARGET - 20 ) / 32 ) * (new Random().nextInt(32));

      // Stop is checked again because the activity may have stopped while the target was being
      // built.
      if (( mTarget != null ) &&  (!isStop())) {
        mTarget.setIDGame(getCurrentGame().getID());
        mTarget.generateID();
        mTarget.setX(mX);
        mTarget.setHeight(Const.SIZE_TARGET);
        mTarget.setWidth(Const.SIZE_TARGET);
        mTarget.setStatus(Const.STATUS_TARGET_NEW);
        // The target takes the game speed current at its creation.
        mTarget.setSpeed(getCurrentGame().getSpeed());
        mTarget.setCreate_UTC_Seconds(Lib.currentTime(0));

        getCurrentGame().addTarget(mTarget);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

      if ( isStop() ) return;

      // Each finished spawn schedules the next one, which forms the spawn loop; a stop ends the
      // loop here.
      newTarget();
    }
  }

  //------------------------------------------------------------------------------
  public class ChangeScore extends AsyncTask<Void, Void, Void> {

    /**
     * Signed score change, positive for hits and bonuses and negative for penalties; 0 means no
     * change.
     */
    int Value = 0;

    public ChangeScore( int aValue) {

      this.Value = aValue;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Nothing runs in the background. The task only moves the update to onPostExecute on the
      // main thread, so the Score view is updated there even when the drawing thread starts the
      // task.
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

      // A zero change, a missing Score or a missing game leaves everything as it is.
      if (( Value == 0 ) || ( getScore() == null ) || ( getCurrentGame() == null)) return;

      int mTotalScoreValue = getCurrentGame().getScore() + Value;

      getCurrentGame().setScore(mTotalScoreValue);

      // The Score view gets the new total and the current speed rounded to an int.
      getScore().setValue(mTotalScoreValue,Math.round(getCurrentGame().getSpeed()),true);
    }
  }

  //------------------------------------------------------------------------------
  public class CheckTouch extends AsyncTask<Void, Void, Void> {

    /**
     * The same map instance as the game's active targets, as passed from onTouch.
     */
    private ConcurrentHashMap<String,Target>
            Targets;

    private long
            TimeTouch;

    private float
            TouchX = 0f,
            TouchY = 0f;

    private int
            mAddScore = 0;

    /**
     * The last middle or high target hit by this touch; it becomes the candidate for the rewarded
     * ad.
     */
    private Target
            mTargetByLookAd;

    public CheckTouch (ConcurrentHashMap<String,Target> aTargets, float aTouchX, float aTouchY) {

      this.Targets  = aTargets;
      this.TouchX   = aTouchX;
      this.TouchY   = aTouchY;
      this.TimeTouch = Lib.currentTime(0);
    }

    @Override
    protected Void doInBackground(Void... voids) {

      // Without a game or a map there is nothing to test, and onPostExecute sees a zero change.
      if (( getCurrentGame() == null ) || ( Targets == null )) return null;

      Target   aTarget                = null;
      Target   aTargetVirtualExtended = null;

      ArrayList<Target>
              aRecordsList = new ArrayList<>();

      // Touch area grows upwards as the game gets faster
      int mKoeffExtended= Math.round (5.0f / getCurrentGame().getSpeed() ) ;

      // Copies of every target are built first and stretched upward by half their height times the
      // factor round(5 / speed): speed 10 gives 1, speed 2 gives 3 and speed 20 gives 0. With
      // factor 1, a 100 px target at y 500 is tested from y 450 to 600.
      for (String mKey : Targets.keySet()) {
        aTarget = Targets.get(mKey);
        if ( aTarget == null ) continue;
        // The copies take only the type, id, position and size, so the live targets keep their
        // real bounds.
        aTargetVirtualExtended = new Target(aTarget.getType());
        aTargetVirtualExtended.setID(aTarget.getID());
        aTargetVirtualExtended.setX(aTarget.getX());
        aTargetVirtualExtended.setY(aTarget.getY() - ( aTarget.getHeight() / 2 ) * mKoeffExtended );
        aTargetVirtualExtended.setHeight(aTarget.getHeight() + ( aTarget.getHeight() / 2 ) * mKoeffExtended );
        aTargetVirtualExtended.setWidth(aTarget.getWidth());
        aTargetVirtualExtended.setCreate_UTC_Seconds(Lib.currentTime(0));
        aRecordsList.add(aTargetVirtualExtended);
      }

      // Each hit adds its own change to mAddScore, so when one touch covers several targets every
      // one of them is scored, and the sign of the sum picks the sound.
      for (Target aElemList : aRecordsList ) {
        // The test uses the stretched copy, and the live target is then read again by id.
        if (( aElemList != null) && ( aElemList.isTouch(getContext(), TouchX, TouchY) )) {
          aTarget = getCurrentGame().getActiveTargets().get(aElemList.getID());
          // A target already removed, touched or missed since the snapshot is not scored again.
          if (( aTarget == null ) || ( aTarget.getStatus() != Const.STATUS_TARGET_NEW )) continue;
          // Status OFF stops a second touch from scoring this target, and the drawing thread
          // removes it on its next frame.
          aTarget.setStatus(Const.STATUS_TARGET_OFF);
          // A ban target takes SCORE_BAN, while every other type takes SCORE_FOR_TOUCH; only
          // middle and high targets can lead to an ad.
          if ( aTarget.getType() == Const.TARGET_TYPE_BAN) { aTarget.setScore(Const.SCORE_BAN); }
          else {
            aTarget.setScore(Const.SCORE_FOR_TOUCH);
            if (( aTarget.getType() == Const.TARGET_TYPE_HIGHT ) || ( aTarget.getType() == Const.TARGET_TYPE_MIDDLE )) mTargetByLookAd = aTarget;
          }
          mAddScore += aTarget.getScore();
          // Writes the updated target back into the game.
          getCurrentGame().setTarget(aTarget);
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // A net change of zero plays no sound, offers no ad and starts no ChangeScore.
      if ( mAddScore != 0 ) {
        if ( getSound() != null ) { if ( mAddScore > 0) playSound(Const.SOUND_OK ); else if ( mAddScore < 0) playSound(Const.SOUND_BAD );  }

        // The ad is offered only when the ad setting is on, no ad is already showing and a middle
        // or high target was hit; the score change of the touch is applied as well.
        if ( isEnabledAd() ) {
          if ( !isLookAd() ) {
            if (mTargetByLookAd != null) {
              setLastTouchTarget(mTargetByLookAd);
              startLookAd(mTargetByLookAd);
            }
          }
        }

        new ChangeScore(mAddScore).execute();
      }
    }
  }

  //------------------------------------------------------------------------------
  public class ActiveGame extends HandlerThread implements Handler.Callback {

    /**
     * The only command the receiver handles: draw one frame and schedule the next.
     */
    private final static int
            COMMAND_MOVE = 1;

    private SurfaceHolder mDrawingSurface;
    private Paint         mPaint;
    private Icons         mIcons;
    /**
     * True while a frame is being drawn, so the draw runnable and handleMessage do not start a
     * second one.
     */
    private boolean       mFlagExecDraw = false;
    /**
     * mReceiver runs on this thread's looper and is set in init once the looper exists.
     * mHandlerRepeat schedules the next frame and is null after clearRepeat.
     */
    private Handler       mReceiver, mHandlerRepeat;

    /**
     * Posts the next frame only while the game runs and no frame is in progress.
     */
    private Runnable
            mRunDraw = new Runnable() { @Override public void run() { if (!isStop() ) if ( !isExecDraw() ) getReceiver().sendEmptyMessage(COMMAND_MOVE); } };

    //------------------------------------------------------------------------------
    public ActiveGame(SurfaceHolder aSurfaceHolder) {

      // Thread name used for the drawing looper.
      super("DrawingArena");

      mDrawingSurface = aSurfaceHolder;
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Icons loads the drawables for the four target types.
      mIcons = new Icons(getContext());
    }

    private SurfaceHolder getSurfaceHolder() { return mDrawingSurface; }

    public Handler getReceiver() { return mReceiver; }

    public Handler getHandlerRepeat() { return mHandlerRepeat; }

    private Paint getPaint() { return mPaint; }

    private Icons getIcons() { return mIcons; }

    private boolean isExecDraw() { return mFlagExecDraw; }

    private void setFlagExecDraw(boolean aFlagExecDraw) { mFlagExecDraw = aFlagExecDraw; }

    //------------------------------------------------------------------------------
    private void init() {

      // The handler can only be built after the looper exists, which is why init runs from
      // onLooperPrepared.
      mReceiver = new Handler(getLooper(), this);
      // The first frame is sent at once, and any repeat handler from before is cleared.
      getReceiver().sendEmptyMessage(COMMAND_MOVE);
      clearRepeat();
    }

    //------------------------------------------------------------------------------
    @Override
    protected void onLooperPrepared() {

      init();
    }

    //------------------------------------------------------------------------------
    @Override
    public boolean quit() {

      // Pending frames are dropped before the looper stops, so no delayed redraw fires afterwards.
      clearRepeat();
      return super.quit();
    }

    //------------------------------------------------------------------------------
    @Override
    public boolean handleMessage(Message msg) {

      // Without a surface, paint or icons the message is consumed and nothing is drawn.
      if (( getSurfaceHolder() == null ) ||  ( getPaint() == null ) || ( getIcons() == null )) return true;

      switch ( msg.what ) {
        case COMMAND_MOVE:

          // When a frame is already in progress, the command is sent again instead of drawing
          // twice.
          if ( isExecDraw() ) {
            getReceiver().sendEmptyMessage(COMMAND_MOVE);
            return true;
          }

          setFlagExecDraw(true);

          Target aTarget = null;

          // The start time of the frame sets how long to wait before the next one.
          Long mTimeStartDraw = Lib.currentTime(0);

          Canvas canvas = getSurfaceHolder().lockCanvas();
          // The surface may be destroyed while this frame is handled: then there is no canvas.
          if ( canvas == null ) { setFlagExecDraw(false); return true; }

          // The whole canvas is cleared before the targets are drawn again.
          canvas.drawColor(Color.BLACK);

          canvas.drawRect(0, 0, getWidth(), getHeight(), getPaint());

          if ( getCurrentGame() != null ) {

            ConcurrentHashMap<String,Target>
                    mTargetsToDelete = new ConcurrentHashMap<>();

            // Runs over the game's active target map while CheckTouch and AddNewTarget may change
            // it from other threads.
            for (String mKey : getCurrentGame().getActiveTargets().keySet() ) {
              aTarget = getCurrentGame().getActiveTargets().get(mKey);

              if ( aTarget != null ) {
                // Touched or missed targets are only collected here and removed after the pass.
                if ( aTarget.getStatus() != Const.STATUS_TARGET_NEW ) {
                  mTargetsToDelete.put(aTarget.getID(), aTarget);
                  continue;
                }
                // A target still above the bottom border is moved one step and drawn with the icon
                // of its type.
                if ( aTarget.checkBottomBorder(getHeight())) {
                  aTarget.moveDown();

                  switch (aTarget.getType()) {
                    case Const.TARGET_TYPE_LOW:
                      getIcons().getCoffeeLow().setBounds(aTarget.getX(), aTarget.getY(), aTarget.getX() + aTarget.getWidth(), aTarget.getY() + aTarget.getHeight());
                      getIcons().getCoffeeLow().draw(canvas);
                      break;
                    case Const.TARGET_TYPE_MIDDLE:
                      getIcons().getCoffeeMiddle().setBounds(aTarget.getX(), aTarget.getY(), aTarget.getX() + aTarget.getWidth(), aTarget.getY() + aTarget.getHeight());
                      getIcons().getCoffeeMiddle().draw(canvas);
                      break;
                    case Const.TARGET_TYPE_HIGHT:
                      getIcons().getCoffeeHigh().setBounds(aTarget.getX(), aTarget.getY(), aTarget.getX() + aTarget.getWidth(), aTarget.getY() + aTarget.getHeight());
                      getIcons().getCoffeeHigh().draw(canvas);
                      break;
                    case Const.TARGET_TYPE_BAN:
                      getIcons().getCoffeeBan().setBounds(aTarget.getX(), aTarget.getY(), aTarget.getX() + aTarget.getWidth(), aTarget.getY() + aTarget.getHeight());
                      getIcons().getCoffeeBan().draw(canvas);
                      break;
                  }
                } else {
                  // Target has reached the bottom border without being touched
                  playSound(Const.SOUND_COFFEE_GRINDER);
                  // A target that passes the bottom costs 1, 2 or 3 points for types 1, 2 and 3.
                  // Type 4 is marked missed too, with score 0 and no charge. Status -1 keeps the
                  // penalty from being charged twice.
                  if ( aTarget.getStatus() != Const.STATUS_TARGET_NOTOFF ) {
                    aTarget.setScore( aTarget.getType() == Const.TARGET_TYPE_BAN ? 0 : -aTarget.getType() );
                    aTarget.setStatus(Const.STATUS_TARGET_NOTOFF);
                    // The game score is charged through ChangeScore with the constant for the
                    // type; a ban target has no case here.
                    switch (aTarget.getType()) {
                      case Const.TARGET_TYPE_LOW:
                        new ChangeScore(Const.SCORE_FOR_NOT_TOUCH ).execute();
                        break;
                      case Const.TARGET_TYPE_MIDDLE:
                        new ChangeScore(Const.SCORE_FOR_NOT_TOUCH_MIDDLE ).execute();
                        break;
                      case Const.TARGET_TYPE_HIGHT:
                        new ChangeScore(Const.SCORE_FOR_NOT_TOUCH_HIGH ).execute();
                        break;
                    }
                    // A missed target is collected for removal right away, so it does not appear
                    // in the next frame.
                    mTargetsToDelete.put(aTarget.getID(), aTarget);
                  }
                }
              }
            }

            // Removal happens after the pass, and only for targets still in the map.
            for (String mKey : mTargetsToDelete.keySet() ) {
              aTarget = mTargetsToDelete.get(mKey);
              if ( getCurrentGame().getActiveTargets().containsKey(aTarget.getID())) getCurrentGame().removeActiveTarget(aTarget);
            }
          }

          // Posting the canvas shows the frame and releases the surface lock.
          getSurfaceHolder().unlockCanvasAndPost(canvas);

          // A frame that took longer than INTERVAL_DRAW is followed at once. Otherwise the next
          // one starts after the remaining time: with INTERVAL_DRAW at 40 and a 15-unit frame, it
          // is posted 25 later.
          if (!isStop()) {
            Long mPeriod = Lib.currentTime(0) - mTimeStartDraw;
            if ( mPeriod.compareTo(Const.INTERVAL_DRAW) > 0 ) getReceiver().sendEmptyMessage(COMMAND_MOVE);
            else {
              // The no-argument Handler binds to the looper of the thread running handleMessage,
              // which is this drawing thread. The repeat therefore runs here too. clearRepeat sets
              // the field to null, so a new Handler is made after every clear. A local copy is used,
              // because the main thread may clear the field meanwhile.
              Handler aHandlerRepeat = getHandlerRepeat();
              if ( aHandlerRepeat == null ) mHandlerRepeat = aHandlerRepeat = new Handler();
              if (aHandlerRepeat != null) {
                aHandlerRepeat.removeCallbacksAndMessages(null);
                aHandlerRepeat.postDelayed(mRunDraw, Const.INTERVAL_DRAW - mPeriod);
              }
            }
          }

          // Cleared last, so a COMMAND_MOVE that arrived during the frame is handled as a new
          // frame.
          setFlagExecDraw(false);
      }
      return true;
    }

    //------------------------------------------------------------------------------
    public void clearRepeat() {

      // Called from the main thread by the lifecycle and ad code as well as from quit. After it,
      // no frame follows until a COMMAND_MOVE is sent again.
      if ( getHandlerRepeat() == null ) return;

      getHandlerRepeat().removeCallbacksAndMessages(null);
      mHandlerRepeat = null;
    }
  }

}
//------------------------------------------------------------------------------
