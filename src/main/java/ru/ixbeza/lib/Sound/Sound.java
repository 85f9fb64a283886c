/*
 * Plays short audio resources through one SoundPool with up to ten streams. Each Ring describes a
 * sound by caller ID, resource and playback settings. init registers it in AvailableSounds and
 * starts loading it, while Sounds maps the SoundPool sample id to the Ring. The load-complete
 * listener marks a Ring ready, and play finds a ready Ring by caller ID, plays it, then unloads
 * and reloads it under a new sample id. When no ready Ring is found, play retries on a Handler
 * every 100 ms while the shared CountWaitLoad budget lasts.
 */
package ru.ixbeza.lib.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Sound {
  Context mContext;

  /**
   * Volumes start at 0.0, so a Ring plays silently unless both volumes are set; Count is the
   * number of plays and reaches SoundPool as a loop count of Count minus one.
   */
  public static class Ring {
    Integer ID;
    public Integer getID() { return ID; }
    public void setID(Integer _Value) { ID = _Value; }

    Integer Resource;
    public Integer getResource() { return Resource; }
    public void setResource(Integer _Value) { Resource = _Value; }

    int Priority = 0;
    public int getPriority() { return Priority; }
    public void setPriority(int _Value) { Priority = _Value; }
    int Count = 0;
    public int getCount() { return Count; }
    public void setCount(int _Value) { Count = _Value; }
    float LeftVolume = 0.0f;
    public float getLeftVolume() { return LeftVolume; }
    public void setLeftVolume(float _Value) { LeftVolume = _Value; }
    float RightVolume = 0.0f;
    public float getRightVolume() { return RightVolume; }
    public void setRightVolume(float _Value) { RightVolume = _Value; }

    boolean isLoad = false;
    public boolean isLoad() { return isLoad; }
    public void setLoad(boolean _Value) { isLoad = _Value; }

    /**
     * The sample id returned by SoundPool.load; it is the key in Sounds and changes on every
     * reload.
     */
    Integer IDLoadSound;
  }

  /**
   * AvailableSounds is keyed by caller ID, Sounds by SoundPool sample id.
   */
  Map<Integer, Ring> AvailableSounds = new HashMap<Integer, Ring>();
  Map<Integer, Ring> Sounds = new HashMap<Integer, Ring>();
  /**
   * Retry budget shared by all sounds: 20 retries at 100 ms, about two seconds in total, reset to
   * 20 after any successful play.
   */
  int CountWaitLoad = 20;

  final SoundPool mSoundPool;
  public Sound(Context _Context) {
    mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    mContext = _Context;

    // Runs when a sample finishes loading; the sample id finds its Ring, which play can then use.
    mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override
      public void onLoadComplete(SoundPool _SoundPool, int _SoundId, int _Status) {
        Ring mRing = Sounds.get(_SoundId);

        if (mRing != null) {
          mRing.setLoad(true);
          Sounds.put(mRing.IDLoadSound, mRing);
        }
      }
    });
  }

  /**
   * Rings without an ID or resource are skipped; registering another Ring with the same ID
   * replaces the earlier one in AvailableSounds.
   */
  public void init(Ring _Ring) {
    if (_Ring == null) return;
    if (_Ring.getID() == null) return;
    if (_Ring.getResource() == null) return;

    AvailableSounds.put(_Ring.getID(), _Ring);
    loadSound(_Ring);
  }

  /**
   * Reads the Ring stored under a sample id, so the id must be present in Sounds, as it is when
   * play calls these helpers before removing it.
   */
  private int getPriority(int _IDLoadSound) {
    Integer mPriority = Sounds.get(_IDLoadSound).Priority;
    return mPriority == null ? 0 : mPriority;
  }

  private int getCount(int _IDLoadSound) {
    Integer mCount = Sounds.get(_IDLoadSound).Count;
    return mCount == null ? 0 : mCount;
  }

  private float getLeftVolume(int _IDLoadSound) {
    Float mLeftVolume = Sounds.get(_IDLoadSound).LeftVolume;
    return mLeftVolume == null ? 0 : mLeftVolume;
  }

  private float getRightVolume(int _IDLoadSound) {
    Float mRightVolume = Sounds.get(_IDLoadSound).RightVolume;
    return mRightVolume == null ? 0 : mRightVolume;
  }

  public void loadAll() {
      if (AvailableSounds != null)
      for (Ring mRing : AvailableSounds.values()) {
          if (mRing != null && mRing.getID() != null)
            loadSound(mRing);
    }
  }

  /**
   * Each call starts a new load with a new sample id, and the Ring becomes playable only after the
   * load-complete listener runs.
   */
  public void loadSound(Ring _Ring) {
    if (_Ring == null) return;
    if (_Ring.getID() == null) return;

    _Ring.IDLoadSound = mSoundPool.load(mContext, _Ring.getResource(), 1);
    Sounds.put(_Ring.IDLoadSound, _Ring);
  }

  /**
   * Must run on a thread with a Looper, such as the main thread, because a retry creates a Handler
   * there; Ring IDs are compared by value after unboxing.
   */
  public void play(int _ID) {
    Ring mRing = null;
    for (Ring _r : Sounds.values())
      if (_r.getID() == _ID && _r.isLoad()) {
        mRing = _r;
        break;
      }

    // Звук ещё не загружен: повторная попытка через 100 мс
    if (mRing == null) {
      if (CountWaitLoad > 0) {
        Runnable mRun = new Runnable() { public void run() { play(_ID); } };
        Handler mHandler = new Handler(); mHandler.postDelayed(mRun, 100);
        CountWaitLoad--;
      }
      return;
    }
    else CountWaitLoad = 20;

    if (mRing != null) {
      // Count 1 gives loop 0, which is one play; the default Count 0 gives -1, which SoundPool
      // treats as looping forever. A rate of 1 is normal speed.
      mSoundPool.play(mRing.IDLoadSound, getLeftVolume(mRing.IDLoadSound), getRightVolume(mRing.IDLoadSound),
              getPriority(mRing.IDLoadSound), getCount(mRing.IDLoadSound) - 1, 1);
      // Each play unloads the sample and reloads it under a new id. An immediate replay therefore
      // waits for that load through the retry path.
      Sounds.remove(mRing.IDLoadSound);
      mSoundPool.unload(mRing.IDLoadSound);
      mRing.setLoad(false);
      loadSound(mRing);
    }
  }

  public void pauseAll() {
    mSoundPool.autoPause();
  }

  /**
   * After release the SoundPool cannot be used again, so this instance is finished; pauseAll
   * instead leaves it usable.
   */
  public void stop() {
    mSoundPool.autoPause();
    mSoundPool.release();
  }
}
