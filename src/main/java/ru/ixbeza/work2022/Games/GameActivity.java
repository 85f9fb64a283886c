/*
 * Shows the result of one game: a total score, a breakdown of targets by category (score over
 * count for high, middle, low and ban), and a history list ordered by time. The Game arrives as a
 * serializable intent extra together with a mode. In after-game mode the game is written to the
 * local database and its in-memory targets are tallied at once. In show mode the user ID is read
 * off the main thread, the game's targets are fetched through GetGame, and onFinish_GetGame stores
 * them before the same tally runs. CalcScore counts and sorts in the background, then fills the
 * score views and the history, which start hidden and are revealed when it finishes.
 */
package ru.ixbeza.work2022.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.API.Select.GetGame;
import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

public class GameActivity extends Activity
        implements Game.Callback, GetGame.Callback
{
    /**
     * Mode passed by the caller. onCreate defaults it to 0 when the extra is absent; in that case
     * neither the save branch nor the fetch branch runs, and only the initial views are set up.
     */
    private int ModeActivity = 0;

    /**
     * Text colours read from resources in init and used by setViewsScore for positive, negative
     * and zero category scores; each stays 0 until init runs.
     */
    private int mColorPlus = 0;
    private int mColorMinus = 0;
    private int mColorZero = 0;

    /**
     * Game passed in the intent; every later step reads it through getGame, and onFinish_GetGame
     * replaces its targets on this same instance.
     */
    private Game mGame;

    private LinearLayout mContainerHistory;
    private ImageView mButtonShowHistory;
    private ImageView mButtonHideHistory;
    private TextView mTextViewScoreHigh;
    private TextView mTextViewScoreMiddle;
    private TextView mTextViewScoreLow;
    private TextView mTextViewScoreBan;

    private Score mScore;
    private ListTargets mListTargets;

    private Activity mActivity;
    private Context mContext;
    private Activity getActivity(){ return mActivity; }
    private Context getContext(){ return mContext; }
    private LinearLayout getContainerHistory(){return mContainerHistory;}
    private TextView getViewScoreHight() {return mTextViewScoreHigh;}
    private TextView getViewScoreMiddle() {return mTextViewScoreMiddle;}
    private TextView getViewScoreLow() {return mTextViewScoreLow;}
    private TextView getViewScoreBan() {return mTextViewScoreBan;}
    private ImageView getButtonShowHistory() {return mButtonShowHistory;}
    private ImageView getButtonHideHistory() {return mButtonHideHistory;}
    private Score getScore(){return mScore;}
    private Game getGame(){ return mGame; }
    private ListTargets getListTargets(){return mListTargets;}

    private int getColorPlus(){return mColorPlus;}
    private int getColorMinus(){return mColorMinus;}
    private int getColorZero(){return mColorZero;}

    private boolean isModeShow(){return ModeActivity == Const.MODE_GAME_ACTIVITY_SHOW;}
    private boolean isModeAfterGame(){return ModeActivity == Const.MODE_GAME_ACTIVITY_AFTER_GAME;}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Intent IntentActivity = getIntent();
        mGame = (Game) IntentActivity.getSerializableExtra(Const.PARAMETER_ACTIVITY_GAME);
        ModeActivity = IntentActivity.getIntExtra(Const.PARAMETER_ACTIVITY_MODE,0);
        // Without a game the activity stays on the bare layout: init is skipped, so no views are
        // looked up and no button gets a listener, including close.
        if(mGame == null)
        {
            return;
        }

        // Order matters: init must look up the views and create Score and ListTargets before
        // setViewsValue and hideHistory use them. The history starts hidden, and CalcScore shows
        // it once the breakdown is ready.
        init();
        setViewsValue();
        hideHistory();

        if(isModeAfterGame())
        {
            // The insert runs as its own AsyncTask alongside CalcScore; the tally reads the
            // targets already held in mGame, so it does not wait for the save.
            saveToDBInt();
            new CalcScore(mGame.getTargets()).execute();
        }
        else if(isModeShow())
        {
            // Show mode needs the user ID first; StartGetGameTargets gets it in the background
            // before calling startGetGame.
            new StartGetGameTargets().execute();
        }

    }

    private void init()
    {
        mActivity = this;
        mContext = this;

        mContainerHistory = findViewById(R.id.containerHistory);
        mTextViewScoreHigh = findViewById(R.id.textviewScoreHight);
        mTextViewScoreMiddle = findViewById(R.id.textviewScoreMiddle);
        mTextViewScoreLow = findViewById(R.id.textviewScoreLow);
        mTextViewScoreBan = findViewById(R.id.textviewScoreBan);

        Resources r = getResources();
        mColorPlus = r.getColor(R.color.colorAddScore);
        mColorMinus = r.getColor(R.color.colorMinusScore);
        mColorZero = r.getColor(R.color.colorNotActive);

        initButtons();

        // Score and ListTargets are both built with this activity and then initialised;
        // ListTargets gets the history container as its parent view.
        mScore = new Score(this);
        mScore.init();

        mListTargets = new ListTargets(this);
        mListTargets.init(null,mContainerHistory);
    }

    private void initButtons()
    {
        Button closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Returns the same constant that the list screen uses as its request code when it
                // starts this activity.
                setResult(Const.RETURN_FROM_GAME_ACTIVITY);
                GameActivity.this.finish();
            }
        });

        mButtonShowHistory = findViewById(R.id.iconShowHistory);
        mButtonShowHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showHistory();
            }
        });

        mButtonHideHistory = findViewById(R.id.iconHideHistory);
        mButtonHideHistory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideHistory();
            }
        });
    }

    private void setViewsValue()
    {
        if(getGame() == null)
        {
            return;
        }
        //Score
        if(getScore() != null)
        {
            // Passes the game's total score to the Score widget, with the other two arguments
            // fixed at 0 and false here.
            int Balls = getGame().getScore();
            getScore().setValue(Balls,0,false);
        }
    }
    /**
     * Writes each category as "score/count", coloured and prefixed by sign. A high score of 5 over
     * 3 targets shows "+ 5/3" in the plus colour; -2 over 1 shows "-2/1" in the minus colour, the
     * minus sign coming from Integer.toString; 0 over 0 shows "0/0" in the zero colour. The four
     * blocks differ only in their inputs, and a view missing from the layout is skipped.
     */
    private void setViewsScore(int _ScoreHight,int _ScoreMiddle,int _ScoreLow,int _ScoreBan,
                    int _CountHight,int _CountMiddle,int _CountLow,int _CountBan)
    {
        String Val = "";
        if(getViewScoreHight() != null)
        {
            if(_ScoreHight > 0)
            {
                Val = "+ ";
                getViewScoreHight().setTextColor(getColorPlus());
            }
            else
            {
                // Val has to be cleared here because it may still hold the "+ " prefix of the
                // previous category.
                Val = "";
                if(_ScoreHight == 0)
                {
                    getViewScoreHight().setTextColor(getColorZero());
                }
                else
                {
                    getViewScoreHight().setTextColor(getColorMinus());
                }
            }
            Val += Integer.toString(_ScoreHight) + "/" + Integer.toString(_CountHight);
            getViewScoreHight().setText(Val);
        }
        if(getViewScoreMiddle() != null)
        {
            if(_ScoreMiddle > 0)
            {
                Val = "+ ";
                getViewScoreMiddle().setTextColor(getColorPlus());
            }
            else
            {
                Val = "";
                if(_ScoreMiddle == 0)
                {
                    getViewScoreMiddle().setTextColor(getColorZero());
                }
                else
                {
                    getViewScoreMiddle().setTextColor(getColorMinus());
                }
            }
            Val += Integer.toString(_ScoreMiddle) + "/" + Integer.toString(_CountMiddle);
            getViewScoreMiddle().setText(Val);
        }
        if(getViewScoreLow() != null)
        {
            if(_ScoreLow > 0)
            {
                Val = "+ ";
                getViewScoreLow().setTextColor(getColorPlus());
            }
            else
            {
                Val = "";
                if(_ScoreLow == 0)
                {
                    getViewScoreLow().setTextColor(getColorZero());
                }
                else
                {
                    getViewScoreLow().setTextColor(getColorMinus());
                }
            }
            Val += Integer.toString(_ScoreLow) + "/" + Integer.toString(_CountLow);
            getViewScoreLow().setText(Val);
        }
        if(getViewScoreBan() != null)
        {
            if(_ScoreBan > 0)
            {
                Val = "+ ";
                getViewScoreBan().setTextColor(getColorPlus());
            }
            else
            {
                Val = "";
                if(_ScoreBan == 0)
                {
                    getViewScoreBan().setTextColor(getColorZero());
                }
                else
                {
                    getViewScoreBan().setTextColor(getColorMinus());
                }
            }
            Val += Integer.toString(_ScoreBan) + "/" + Integer.toString(_CountBan);
            getViewScoreBan().setText(Val);
        }
    }

    /**
     * Hands the sorted target list to ListTargets, which owns the history views.
     */
    private void updateHistory(ArrayList<Target> _Targets)
    {
        if(getListTargets() != null)
        {
            getListTargets().update(_Targets);
        }
    }

    /**
     * showHistory and hideHistory toggle the container and swap the two icons so that only one of
     * show and hide is visible. The icon swap is skipped unless both icons were found.
     */
    private void showHistory()
    {
        if(getContainerHistory() != null)
        {
            getContainerHistory().setVisibility(View.VISIBLE);
        }
        if(getButtonHideHistory() != null && getButtonShowHistory() != null)
        {
            getButtonHideHistory().setVisibility(View.VISIBLE);
            getButtonShowHistory().setVisibility(View.GONE);
        }
    }
    private void hideHistory()
    {
        if(getContainerHistory() != null)
        {
            getContainerHistory().setVisibility(View.GONE);
        }
        if(getButtonHideHistory() != null && getButtonShowHistory() != null)
        {
            getButtonHideHistory().setVisibility(View.GONE);
            getButtonShowHistory().setVisibility(View.VISIBLE);
        }
    }

    private void saveToDBInt()
    {
        // InsertDBInt is an inner class of Game, so it is created on the game instance, with this
        // activity passed as its callback.
        getGame().new InsertDBInt(getContext(),this).execute();
    }


    /**
     * Called by GetGame with the fetched targets keyed by string. A null map or a missing game
     * leaves the views as onCreate set them, and no tally runs.
     */
    @Override
    public void onFinish_GetGame(ConcurrentHashMap<String, Target> _Targets)
    {
        if(_Targets == null)
        {
            return;
        }
        if(getGame() == null)
        {
            return;
        }
        getGame().setTargets(_Targets);

        setViewsValue();
        // Reads the targets back from the game instead of using _Targets, so the tally sees
        // whatever setTargets stored.
        new CalcScore(getGame().getTargets()).execute();
    }

    /**
     * Gets the current user ID off the main thread. If Lib.getIDUser returns null, the fetch is
     * not started and the history stays hidden.
     */
    public class StartGetGameTargets extends AsyncTask<Void, Void, Void>
    {
        private Integer mIDUser;
        public StartGetGameTargets()
        {

        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            mIDUser = Lib.getIDUser(getContext(),true,null,false);

            return null;
        }

        @Override
        protected void onPostExecute(Void _Result)
        {
            if(mIDUser != null)
            {
                startGetGame(mIDUser);
            }
        }
    }
    private void startGetGame(int _IDUser)
    {
        // GetGame reports back through onFinish_GetGame, because this activity is its callback.
        new GetGame(getContext(),this).start(_IDUser, getGame().getID());
    }

    /**
     * Tallies targets by type in the background and hands the counts, sums and sorted list to the
     * main thread. If the game or the source map is null, the list stays null. onPostExecute then
     * skips the history update, but it still shows 0/0 for every category and reveals the history
     * container.
     */
    private class CalcScore extends AsyncTask<Void, Void, Void>
    {
        private ConcurrentHashMap<String, Target> SourceTargets;
        private ArrayList<Target> Targets;
        private int ScoreHight = 0;
        private int ScoreMiddle = 0;
        private int ScoreLow = 0;
        private int ScoreBan = 0;

        private int CountHight = 0;
        private int CountMiddle = 0;
        private int CountLow = 0;
        private int CountBan = 0;

        public CalcScore(ConcurrentHashMap<String, Target> _Targets)
        {
            SourceTargets = _Targets;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if(getGame() == null)
            {
                return null;
            }
            if(SourceTargets == null)
            {
                return null;
            }
            Targets = new ArrayList<>();
            Target TargetTemp;
            // ConcurrentHashMap iteration order follows neither insertion nor time, which is why
            // the list is sorted afterwards; null entries are skipped and neither counted nor
            // listed.
            for (String key : SourceTargets.keySet())
            {
                TargetTemp = SourceTargets.get(key);
                if(TargetTemp == null)
                {
                    continue;
                }
                // Every non-null target goes into the history list, even one whose type matches
                // none of the four cases below; such a target adds to no count or score. For
                // example, two low targets scoring 3 and -1 give CountLow 2 and ScoreLow 2.
                Targets.add(TargetTemp);
                // Target types: 1 - low, 2 - middle, 3 - high, 4 - ban
                switch (TargetTemp.getType())
                {
                    case Const.TARGET_TYPE_LOW:
                    {
                        CountLow += 1;
                        ScoreLow+=TargetTemp.getScore();
                        break;
                    }
                    case Const.TARGET_TYPE_MIDDLE:
                    {
                        CountMiddle += 1;
                        ScoreMiddle+=TargetTemp.getScore();
                        break;
                    }
                    case Const.TARGET_TYPE_HIGHT:
                    {
                        CountHight += 1;
                        ScoreHight+=TargetTemp.getScore();
                        break;
                    }
                    case Const.TARGET_TYPE_BAN:
                    {
                        CountBan += 1;
                        ScoreBan+=TargetTemp.getScore();
                        break;
                    }
                }
            }
            //"Дата" по возрастанию
            Collections.sort(Targets, new Comparator()
            {
                // Compares creation seconds as Long values, so the list runs from earliest to
                // latest. Targets with equal times keep their relative order because
                // Collections.sort is stable.
                @Override
                public int compare(Object o1, Object o2)
                {
                    Target Target1 = (Target)o1;
                    Target Target2 = (Target)o2;
                    return Long.valueOf(Target1.getCreate_UTC_Seconds()).compareTo(Long.valueOf(Target2.getCreate_UTC_Seconds()));
                }
            });

            return null;
        }

        /**
         * Runs on the main thread, so the views are changed only here and never in doInBackground.
         */
        @Override
        protected void onPostExecute(Void _Result)
        {
            if(Targets != null)
            {
                updateHistory(Targets);
            }
            setViewsScore(ScoreHight, ScoreMiddle, ScoreLow, ScoreBan,
                    CountHight, CountMiddle, CountLow, CountBan);

            //Отобразим историю
            showHistory();
        }
    }

    /**
     * Game.Callback methods required by the interface; this activity takes no action in any of
     * them.
     */
    @Override
    public void onSelectDBInt(Game _Game)
    {

    }

    @Override
    public void onInsertDBInt(Game _Game)
    {

    }

    @Override
    public void onUpdateDBInt()
    {

    }

    @Override
    public void onDeleteDBInt()
    {

    }

    @Override
    public void onUpdateDBExportedInt()
    {

    }

    @Override
    public void onUpdateDBExportedTargetsInt()
    {

    }
}
