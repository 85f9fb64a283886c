/*
 * Holds a list of games from the local SQLite store and runs two background jobs on it through
 * DBWork. SelectDBInt reads every game, attaches each game's targets, keeps the list and passes it
 * to the callback. DeleteDBInt removes the games marked as exported together with their targets,
 * deleting the targets first, then reports completion. Both tasks store their callback in the one
 * shared field of the enclosing Games, so creating a task replaces the callback for every task of
 * that instance.
 */
package ru.ixbeza.work2022.Games;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import ru.ixbeza.work2022.SQLite.DBWork;

public class Games implements Serializable
{
    /**
     * Shared by both inner tasks: set from each task's constructor and read in its onPostExecute.
     */
    private Callback mCallback;
    private Callback getCallback(){return mCallback;}
    private void setCallback(Callback _Callback){mCallback = _Callback;}

    private ArrayList<Game> mGames = new ArrayList<>();
    private void setGames(ArrayList<Game> _Games){this.mGames = _Games;}
    private ArrayList<Game> getGames(){return mGames;}

    public interface Callback
    {
        void onSelectDBInt (ArrayList<Game> _Games);
        void onDeleteDBInt ();
    }
    public Games()
    {

    }

    public class SelectDBInt extends AsyncTask<Void, Void, Void>
    {
        private Context mContext;
        private Context getContext(){return mContext;}

        /**
         * True only when the database opened and selectGames returned a list; otherwise
         * onPostExecute does nothing, so the callback never hears of a failure.
         */
        private boolean mResultSelect = false;
        private boolean isSelect() {return mResultSelect;}

        private ArrayList<Game> mResultGames;
        private ArrayList<Game> getResultGames() {return mResultGames;}

        public SelectDBInt(Context _Context, Callback _Callback)
        {
            mContext = _Context; setCallback(_Callback);
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if(getContext()==null)
            {
                mResultSelect = false;
                return null;
            }

            // Each run opens its own DBWork connection and closes it before returning, except when
            // connect fails.
            DBWork dbWork = new DBWork(getContext());
            if(!dbWork.connect())
            {
                mResultSelect = false;
                return null;
            }

            mResultGames = dbWork.selectGames();
            if(mResultGames != null)
            {
                Game GameTemp = null;
                for (int i = 0; i < mResultGames.size(); i++)
                {
                    GameTemp = mResultGames.get(i);
                    if(GameTemp == null)
                    {
                        continue;
                    }
                    // Targets are loaded per game by its ID, so n games cost n + 1 queries; null
                    // entries are left in the list as they are.
                    GameTemp.setTargets(dbWork.selectGameTargets(GameTemp.getID()));
                    mResultGames.set(i,GameTemp);
                }
            }
            dbWork.close();

            if(mResultGames == null)
            {
                mResultSelect = false;
            }
            else
            {
                mResultSelect = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void _Result)
        {
            if(!isSelect())
            {
                return;
            }

            if(getResultGames() == null)
            {
                return;
            }
            if(getCallback() != null)
            {
                // The list is kept in mGames only when a callback is present.
                setGames(getResultGames());
                getCallback().onSelectDBInt(getResultGames());
            }
        }
    }

    public class DeleteDBInt extends AsyncTask<Void, Void, Void>
    {
        private Context mContext;
        private Context getContext(){return mContext;}

        public DeleteDBInt(Context _Context, Callback _Callback)
        {
            mContext = _Context; setCallback(_Callback);
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            if(getContext()==null)
            {
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if(!dbWork.connect())
            {
                return null;
            }

            ArrayList<Game> ResultGames = dbWork.selectGames();
            if(ResultGames != null)
            {
                Game GameTemp = null;
                for (int i = 0; i < ResultGames.size(); i++)
                {
                    GameTemp = ResultGames.get(i);
                    if(GameTemp == null)
                    {
                        continue;
                    }
                    // Only games fully exported together with their targets are removed
                    if(!GameTemp.isExported() || !GameTemp.isExportedTargets())
                    {
                        continue;
                    }

                    // The game's targets are deleted one by one by ID before the game row itself
                    // is deleted.
                    ConcurrentHashMap<String, Target> Targets = dbWork.selectGameTargets(GameTemp.getID());
                    Target TargetTemp = null;
                    for (String key : Targets.keySet())
                    {
                        TargetTemp = Targets.get(key);
                        dbWork.deleteTarget(TargetTemp.getID());
                    }
                    dbWork.deleteGame(GameTemp.getID());
                }
            }
            dbWork.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void _Result)
        {
            // Runs after every attempt, including when the context is null or the connection
            // failed, so the callback cannot tell whether anything was removed.
            if(getCallback()!= null)
            {
                getCallback().onDeleteDBInt();
            }
        }
    }
}
