/*
 * Shows a signed integer score as seven image digits plus a minus sign, using views from the given
 * activity's layout. init must run after that layout is in place: it looks up the views, loads the
 * ten digit drawables and three colors, and builds one drop-in animator per digit. setValue
 * records the new value and speed, then changeValue compares old and new, redraws only the digits
 * that differ (optionally animating them), tints every digit by the direction of the change, and
 * schedules a delayed return to the resting plus or minus tint. The Handler is bound to the thread
 * that calls init, so the delayed tints run there.
 */
package ru.ixbeza.work2022.Games;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

public class Score {
	/**
	 * Position 1 is the rightmost (least significant) digit and 7 the leftmost, because
	 * changeValue maps string index i to position 7-i+1.
	 */
	private ImageView mViewDigit1, mViewDigit2, mViewDigit3, mViewDigit4,mViewDigit5, mViewDigit6, mViewDigit7, mViewDigitMinus;
	private Drawable mDrawableDigit0, mDrawableDigit1, mDrawableDigit2, mDrawableDigit3, mDrawableDigit4, mDrawableDigit5,mDrawableDigit6, mDrawableDigit7, mDrawableDigit8, mDrawableDigit9;
	/**
	 * Each animator belongs to the digit view with the same number and is reused on every change
	 * of that digit.
	 */
	private ObjectAnimator mAnimatorDigit1, mAnimatorDigit2, mAnimatorDigit3, mAnimatorDigit4, mAnimatorDigit5, mAnimatorDigit6, mAnimatorDigit7;
	
	private Activity mActivity;
	private Context mContext;
	private int Value = 0;
	/**
	 * Scales the digit animation duration in animateChangeDigit; set on each setValue call.
	 */
	private int SpeedGame = 0;
	private int ColorMinus = 0;
	private int ColorPlus = 0;
	private int ColorAddScore = 0;
	private Handler mHandlerChangeColor;
	
	

	
	/**
	 * Only stores the activity; views, drawables, colors and animators stay null until init runs.
	 */
	public Score(Activity _Activity){
		mContext = _Activity;
		mActivity = _Activity;
	}
	private Context getContext(){
		return mContext;
	}
	
	private Activity getActivity(){
		return mActivity;		
	}
	

	private int getColorPlus(){
		return ColorPlus;
	}
	private int getColorMinus(){
		return ColorMinus;
	}
	
	
	
	
	
	
	
	/**
	 * Процедура инициализации 
	 */
	public void init(){
		if (getActivity()==null) return;
		if (getContext()==null) return;
		if (getActivity().isFinishing()==true) return;
		
		// Until init creates this handler, changeValue skips scheduling the resting tint.
		mHandlerChangeColor = new Handler();
		
		ColorMinus = getContext().getResources().getColor(R.color.colorMinusScore);
		ColorPlus = getContext().getResources().getColor(R.color.colorPlusScore);
		ColorAddScore = getContext().getResources().getColor(R.color.colorAddScore);
		
		
		mViewDigit1 = (ImageView)getActivity().findViewById(R.id.digit1);
		mViewDigit2 = (ImageView)getActivity().findViewById(R.id.digit2);
		mViewDigit3 = (ImageView)getActivity().findViewById(R.id.digit3);
		mViewDigit4 = (ImageView)getActivity().findViewById(R.id.digit4);
		mViewDigit5 = (ImageView)getActivity().findViewById(R.id.digit5);
		mViewDigit6 = (ImageView)getActivity().findViewById(R.id.digit6);
		mViewDigit7 = (ImageView)getActivity().findViewById(R.id.digit7);
		mViewDigitMinus = (ImageView)getActivity().findViewById(R.id.digitMinus);
		

		mDrawableDigit0 = getContext().getResources().getDrawable(R.drawable.icon_digit_0);
		mDrawableDigit1 = getContext().getResources().getDrawable(R.drawable.icon_digit_1);
		mDrawableDigit2 = getContext().getResources().getDrawable(R.drawable.icon_digit_2);
		mDrawableDigit3 = getContext().getResources().getDrawable(R.drawable.icon_digit_3);
		mDrawableDigit4 = getContext().getResources().getDrawable(R.drawable.icon_digit_4);
		mDrawableDigit5 = getContext().getResources().getDrawable(R.drawable.icon_digit_5);
		mDrawableDigit6 = getContext().getResources().getDrawable(R.drawable.icon_digit_6);
		mDrawableDigit7 = getContext().getResources().getDrawable(R.drawable.icon_digit_7);
		mDrawableDigit8 = getContext().getResources().getDrawable(R.drawable.icon_digit_8);
		mDrawableDigit9 = getContext().getResources().getDrawable(R.drawable.icon_digit_9);
		
		// Each view starts ANIMATION_HIGHT_SCORE above its place and slides down to 0, so a new
		// digit appears to drop in.
		mAnimatorDigit1 = ObjectAnimator.ofFloat(mViewDigit1, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit2 = ObjectAnimator.ofFloat(mViewDigit2, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit3 = ObjectAnimator.ofFloat(mViewDigit3, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit4 = ObjectAnimator.ofFloat(mViewDigit4, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit5 = ObjectAnimator.ofFloat(mViewDigit5, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit6 = ObjectAnimator.ofFloat(mViewDigit6, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		mAnimatorDigit7 = ObjectAnimator.ofFloat(mViewDigit7, "translationY", -Const.ANIMATION_HIGHT_SCORE, 0f);
		
		
	}
	
	public void setValue(int _Value, int _SpeedGame, boolean _Animate){
		// The previous value is captured before the overwrite so changeValue can work out which
		// digits changed and in which direction.
		int OldValue = Value;
		Value = _Value;
		SpeedGame = _SpeedGame;
		changeValue(OldValue, _Animate);
	}
	
	public int getValue(){
		return Value;
	}
	

	/**
	 * Процедура установин значения счета
	 * @param _OldValue
	 * @param _Animate
	 */
	private void changeValue(int _OldValue, boolean _Animate){
		if (getActivity()==null) {
			return;	
		}
		if (getActivity().isFinishing()==true) {
			return;	
		}
		
		// Only its sign is used: positive tints all digits with ColorAddScore, negative with
		// ColorMinus, and zero leaves the current tint.
		int ChangeValue = Value - _OldValue;
		
		// The minus sign is reconsidered only when the sign flips (a negative value reaching 0
		// included) or the previous value was 0.
		if ((Value<0) && (_OldValue>0)
		|| (Value>=0) && (_OldValue<0)
		|| (_OldValue==0)){		
			// если знаки стали разными, то нужно отобразить или спрятать счетчик знака
			if (mViewDigitMinus!=null){
				// The minus sign is shown only when all seven digit views were found; otherwise it
				// stays hidden even for a negative score.
				if ((mViewDigit1!=null) && (mViewDigit2!=null) && (mViewDigit3!=null) && (mViewDigit4!=null) && (mViewDigit5!=null) && (mViewDigit6!=null) && (mViewDigit7!=null)){
					if (Value<0){
						mViewDigitMinus.setVisibility(View.VISIBLE);
						
						if (_OldValue>=0){
							mViewDigitMinus.setColorFilter(ColorMinus);
						}
						
					}else{
						// Счет неотрицательный - знак минуса прячем
						mViewDigitMinus.setVisibility(View.GONE);
					}
				}else{
					mViewDigitMinus.setVisibility(View.GONE);	
				}
			}
		}

		String s = "";
		String OldS = "";
		
		// Both values lose their sign here because the minus view shows it, so 42 and -42 share
		// the same digit images.
		s = Integer.toString(Math.abs(Value));
		OldS = Integer.toString(Math.abs(_OldValue));
		
		// Left-pads to seven characters so positions line up with the views, e.g. 42 becomes
		// "0000042".
		if (s.length()<7){
			int ZeroCount = 7 - s.length();
			for (int i =1; i <= ZeroCount; i++){
				s = "0"+s;
			}
		}

		if (OldS.length()<7){
			int ZeroCount = 7 - OldS.length();
			for (int i =1; i <= ZeroCount; i++){
				OldS = "0"+OldS;
			}
		}
		
		
		if (ChangeValue >0){
			setColorAllDigit(ColorAddScore);	
		}else if (ChangeValue<0){
			setColorAllDigit(ColorMinus);	
		}	
			
		// Example: old 42 and new 50 give "0000042" and "0000050"; indexes 6 and 7 differ, so only
		// positions 2 and 1 are redrawn and animated.
		for (int i=1; i<=7; i++){
			if (s.substring(i-1, i).equals(OldS.substring(i-1, i))==false){
				int Z = 0;
				// If the character does not parse, Z stays 0 and a zero is drawn.
				try{
					Z=Integer.parseInt(s.substring(i-1,i));
				}catch (Exception e){
					
				}
				// Turns the left-to-right string index into a right-to-left view number: i=7 gives
				// p=1.
				int p = 7-i+1;
				setView(p, Z);
				if (_Animate==true){
					animateChangeDigit(p);
				}
			}
		}
		
		
		if (mHandlerChangeColor!=null){
			// Drops any pending tint so that after a quick run of changes only the last one
			// restores the resting color.
			mHandlerChangeColor.removeCallbacksAndMessages(null);
			if (Value>=0){
				mHandlerChangeColor.postDelayed(mSetColorPlus,Const.DELAY_SET_COLOR_AFTER_CHANGE_SCORE);
			}else{
				mHandlerChangeColor.postDelayed(mSetColorMinus,Const.DELAY_SET_COLOR_AFTER_CHANGE_SCORE);
			}
		}
	}
	
	
	/**
	 * Run after DELAY_SET_COLOR_AFTER_CHANGE_SCORE to swap the temporary change tint for the
	 * resting tint of a non-negative score.
	 */
	private Runnable mSetColorPlus = new Runnable(){
		public void run() {
			setColorAllDigit(getColorPlus());	
		}
	};
	
	/**
	 * The same as mSetColorPlus, but used for a negative score.
	 */
	private Runnable mSetColorMinus = new Runnable(){
		public void run() {
			setColorAllDigit(getColorMinus());	
		}
	};
	

	/**
	 * A digit outside 0-9 or a position outside 1-7 leaves the view unchanged, because either
	 * lookup then stays null.
	 */
	private void setView(int _NumberDigit, int _Value){
		
		Drawable d = null;
		switch (_Value){
			case 0: d = mDrawableDigit0; break;
			case 1: d = mDrawableDigit1; break;
			case 2: d = mDrawableDigit2; break;
			case 3: d = mDrawableDigit3; break;
			case 4: d = mDrawableDigit4; break;
			case 5: d = mDrawableDigit5; break;
			case 6: d = mDrawableDigit6; break;
			case 7: d = mDrawableDigit7; break;
			case 8: d = mDrawableDigit8; break;
			case 9: d = mDrawableDigit9; break;
			
			default: d = null;
		}
		
		ImageView view = null;
		
		switch (_NumberDigit){
			case 1 : view = mViewDigit1; break;
			case 2 : view = mViewDigit2; break;
			case 3 : view = mViewDigit3; break;
			case 4 : view = mViewDigit4; break;
			case 5 : view = mViewDigit5; break;
			case 6 : view = mViewDigit6; break;
			case 7 : view = mViewDigit7; break;
		}
		if ((d!=null) && (view!=null)){
			view.setImageDrawable(d);
		}
	}
	
	private void animateChangeDigit(int _NumberDigit){
		if (getActivity()==null) {
			return;	
		}
		if (getActivity().isFinishing()==true) {
			return;	
		}
		ObjectAnimator animator = null;
		switch (_NumberDigit){
			// The animator is canceled before it restarts, so a digit that changes again mid-drop
			// starts over from the top.
			case 1 : mAnimatorDigit1.cancel(); animator = mAnimatorDigit1; break;
			case 2 : mAnimatorDigit2.cancel(); animator = mAnimatorDigit2; break;
			case 3 : mAnimatorDigit3.cancel(); animator = mAnimatorDigit3; break;
			case 4 : mAnimatorDigit4.cancel(); animator = mAnimatorDigit4; break;
			case 5 : mAnimatorDigit5.cancel(); animator = mAnimatorDigit5; break;
			case 6 : mAnimatorDigit6.cancel(); animator = mAnimatorDigit6; break;
			case 7 : mAnimatorDigit7.cancel(); animator = mAnimatorDigit7; break;
		}
		if (animator == null) return;

		// Duration is 100 ms per SpeedGame unit, capped at ANIMATION_TIME_SCORE. For example,
		// SpeedGame 3 gives 300 ms unless the cap is lower, and SpeedGame 0 gives 0 ms.
		Long AnimateDuration = 100L * SpeedGame;
		if (AnimateDuration.compareTo(Const.ANIMATION_TIME_SCORE)>0) AnimateDuration = Const.ANIMATION_TIME_SCORE;
		animator.setDuration(AnimateDuration);
		animator.setRepeatCount(0);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}
	
	/**
	 * Tints all seven digit views but not the minus sign; this relies on init having found every
	 * view.
	 */
	private void setColorAllDigit(int _Color){
		mViewDigit1.setColorFilter(_Color);
		mViewDigit2.setColorFilter(_Color);
		mViewDigit3.setColorFilter(_Color);
		mViewDigit4.setColorFilter(_Color);
		mViewDigit5.setColorFilter(_Color);
		mViewDigit6.setColorFilter(_Color);
		mViewDigit7.setColorFilter(_Color);	
	}
	

}
