/*
 * Binds a list of games to RecyclerView rows, each showing the game's creation date and time and
 * its total score coloured by sign. Tapping a row opens GameActivity in show mode for that row's
 * game through the parent activity, so the result comes back to it under the same request code.
 * The parent activity and the root view are static fields, shared by every adapter instance and
 * read by the static click handler.
 */
package ru.ixbeza.work2022.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

public class ItemGame extends RecyclerView.Adapter<ItemGame.ViewHolder>
{
    private static final String TAG = "ItemGame";
    public static View mRootView;
    public ListGames mParent;

    /**
     * Static and overwritten by each new adapter, so clicks launch from the activity of the most
     * recently built adapter.
     */
    public static Activity mParentActivity;
    public static Activity getActivity()
    {
        return mParentActivity;
    }

    /**
     * The constructor keeps the caller's list itself rather than a copy, so rows show that list as
     * it stands whenever the RecyclerView binds.
     */
    public ArrayList<Game> mGames = new ArrayList<>();

    public ListGames getParent()
    {
        return mParent;
    }

    private int mColorPLus = 0;
    private int mColorMinus = 0;
    private int mColorZero = 0;

    private int getColorPLus(){return mColorPLus;}
    private int getColorMinus(){return mColorMinus;}
    private int getColorZero(){return mColorZero;}

    public ItemGame(ListGames _ListGames, ArrayList<Game> _Games)
    {
        mParent = _ListGames;
        mGames = _Games;

        mParentActivity = _ListGames.getActivity();

        mColorPLus = mParent.getActivity().getResources().getColor(R.color.colorAddScore);
        mColorMinus = mParent.getActivity().getResources().getColor(R.color.colorMinusScore);
        // Zero scores use the active colour here.
        mColorZero = mParent.getActivity().getResources().getColor(R.color.colorActive);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_game, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder _ViewHolder, final int _Position )
    {
        // The holder keeps the game it shows so its click handler can open it. When the entry is
        // null, the holder's texts stay as an earlier binding left them, and clicks do nothing.
        _ViewHolder.mGame = mGames.get(_Position);

        if(_ViewHolder.mGame == null)
        {
            return;
        }
        if(_ViewHolder.getViewTime() != null)
        {
            _ViewHolder.getViewTime().setText(
                    Lib.getStrDate(_ViewHolder.mGame.getCreate_UTC_Seconds(), 4)
                    + " " + Lib.getStrTime(_ViewHolder.mGame.getCreate_UTC_Seconds())  );
        }

        if(_ViewHolder.getViewScore() != null)
        {
            // The sign decides colour and prefix: 5 shows "+5" in the plus colour, 0 shows "0" in
            // the zero colour, and -3 shows "-3" in the minus colour, the minus sign coming from
            // Integer.toString.
            if(_ViewHolder.mGame.getScore() > 0)
            {
                _ViewHolder.getViewScore().setTextColor(getColorPLus());
                _ViewHolder.getViewScore().setText("+" + Integer.toString(_ViewHolder.mGame.getScore()));
            }
            else if(_ViewHolder.mGame.getScore() == 0)
            {
                _ViewHolder.getViewScore().setTextColor(getColorZero());
                _ViewHolder.getViewScore().setText(Integer.toString(_ViewHolder.mGame.getScore()));
            }
            else
            {
                _ViewHolder.getViewScore().setTextColor(getColorMinus());
                _ViewHolder.getViewScore().setText(Integer.toString(_ViewHolder.mGame.getScore()));
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mGames.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Set on every bind, because RecyclerView reuses holders for different positions.
         */
        private Game mGame;
        private final Activity mActivity = getActivity();
        public ViewHolder(View v)
        {
            super(v);
            // Define click listener for the ViewHolder's View
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(getGame() != null)
                    {
                        startActivityGame(getGame());
                    }
                }
            });
            mViewTime = v.findViewById(R.id.textviewTime);
            mViewScore = v.findViewById(R.id.textviewScore);
        }

        private final TextView mViewTime;
        private final TextView mViewScore;
        public TextView getViewTime(){return mViewTime;}
        public TextView getViewScore(){return mViewScore;}
        public Game getGame(){return mGame;}
        public Activity getActivity(){return mActivity;}
        private Context getContext(){return mViewTime.getContext();}
    }

    /**
     * Does nothing when no parent activity is recorded; the Intent takes its context from the
     * static mRootView.
     */
    private static void startActivityGame(Game _Game)
    {
        if(getActivity() != null)
        {
            Intent IntentActivity = new Intent(mRootView.getContext(), GameActivity.class);
            // Show mode makes GameActivity fetch the game's targets instead of saving the game.
            // GameActivity closes with RETURN_FROM_GAME_ACTIVITY as its result, the same constant
            // used here as the request code.
            IntentActivity.putExtra(Const.PARAMETER_ACTIVITY_MODE, Const.MODE_GAME_ACTIVITY_SHOW);
            IntentActivity.putExtra(Const.PARAMETER_ACTIVITY_GAME, _Game);
            getActivity().startActivityForResult(IntentActivity, Const.RETURN_FROM_GAME_ACTIVITY);
        }
    }
}
