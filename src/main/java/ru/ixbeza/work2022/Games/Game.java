/*
 * Holds one game's state (speed, score, status, timing, export flags and targets) and persists it
 * through background database tasks. Status changes drive the timing: the first switch to play
 * stamps the start time, and switching to complete stores the elapsed time. Targets live in two
 * concurrent maps keyed by target ID, the full set and the active subset, and addTarget fills the
 * active one only while the game is playing. Each inner task does its database work off the main
 * thread, closes the connection, and reports on the main thread to the enclosing game's shared
 * callback, which every task constructor replaces.
 */
package ru.ixbeza.work2022.Games;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.SQLite.DBWork;

public class Game implements Serializable {

    /**
     * Null until set or generated. The delete task refuses to run without it, and the select and
     * export tasks use it as the record key.
     */
    private String ID;
    private float Speed_OnePixelInMS = 0;
    private int Score = 0;
    /**
     * Elapsed play time, filled in when the status becomes complete.
     */
    private long Time = 0;
    private int Status = 0;
    private boolean Exported = false;
    private boolean ExportedTargets = false;
    private long TimePause = 0;
    private long TimeStart = 0;
    private long LastTimeChangeSpeed = 0;
    private long LastTimeAddTarget = 0;
    private long Create_UTC_Seconds = 0; // Дата и время создания в UTC

    /**
     * Every target added, keyed by target ID. ConcurrentHashMap rejects null keys, so putting a
     * target whose ID is null throws.
     */
    private ConcurrentHashMap<String, Target> Targets = new ConcurrentHashMap<>();
    /**
     * Subset of Targets still in play. removeActiveTarget drops entries from this map only and
     * leaves them in Targets.
     */
    private ConcurrentHashMap<String, Target> ActiveTargets = new ConcurrentHashMap<>();

    /**
     * Transient, so a deserialized game reports nothing until a task is constructed with a new
     * callback.
     */
    private transient Callback mCallback;

    private Callback getCallback() {return mCallback;}
    private void setCallback(Callback _Callback) {mCallback = _Callback;}

    public Game() {
    }

    public String getID() {return ID;}
    public void setID(String _Value) {ID = _Value;}
    /**
     * Replaces any existing ID with a new 16-character string from Lib.randomString.
     */
    public void generateID() {ID = Lib.randomString(16);}
    /**
     * Stamps the change time with Lib.currentTime(0), so getLastTimeChangeSpeed reflects when the
     * speed was last set.
     */
    public void setSpeed(float _Value) {Speed_OnePixelInMS = _Value; LastTimeChangeSpeed = Lib.currentTime(0);}
    public float getSpeed() {return Speed_OnePixelInMS;}
    /**
     * TimeStart is set only while still below 1, so switching to play again keeps the first start.
     * Completing then derives Time from it: a start of 5000 and completion at 65000 give Time
     * 60000. Completing with no prior play leaves TimeStart at 0, so Time equals the raw current
     * time value.
     */
    public void setStatus(int _Value) {
        Status = _Value;
        if (_Value == Const.STATUS_GAME_PLAY) { // Игра идет
            if (TimeStart < 1L) { // Старт игры
                TimeStart = Lib.currentTime(0);
            }
        }
        else if (_Value == Const.STATUS_GAME_COMPLETE) { // Завершение игры
            Time = Lib.currentTime(0) - TimeStart;
        }
    }
    public int getStatus() {return Status;}
    public void setScore(int _Value) {Score = _Value;}
    public int getScore() {return Score;}
    public ConcurrentHashMap<String, Target> getTargets() {return Targets;}
    public void setTargets(ConcurrentHashMap<String, Target> _Targets) {Targets = _Targets;}
    public ConcurrentHashMap<String, Target> getActiveTargets() {return ActiveTargets;}
    public void setActiveTargets(ConcurrentHashMap<String, Target> _Targets) {ActiveTargets = _Targets;}
    /**
     * Targets always receives the target. ActiveTargets and the add timestamp change only while
     * the status is play, so targets added before play stay inactive.
     */
    public void addTarget(Target _Target) {
        if (_Target != null) {
            Targets.put(_Target.getID(), _Target);
            if (getStatus() == Const.STATUS_GAME_PLAY) { // Игра запущена
                LastTimeAddTarget = Lib.currentTime(0);
                ActiveTargets.put(_Target.getID(), _Target);
            }
        }
    }
    /**
     * Unlike addTarget, puts into both maps regardless of status and leaves the add timestamp
     * untouched.
     */
    public void setTarget(Target _Target) {
        if (_Target != null) {
            Targets.put(_Target.getID(), _Target);
            ActiveTargets.put(_Target.getID(), _Target);
        }
    }
    /**
     * A null target is ignored, and the containsKey check only skips removing an absent key.
     */
    public void removeActiveTarget(Target _Target) {
        if (_Target != null) {
            if (ActiveTargets.containsKey(_Target.getID())) {
                ActiveTargets.remove(_Target.getID());
            }
        }
    }
    public long getLastTimeAddTargetTime() {return LastTimeAddTarget;}
    public long getTimePause() {return TimePause;}
    public void setTimePause(long _Value) {TimePause = _Value;}
    public long getTimeStart() {return TimeStart;}
    public void setTimeStart(long _Value) {TimeStart = _Value;}
    public long getTime() {return Time;}
    public void setTime(long _Value) {Time = _Value;}
    public long getLastTimeChangeSpeed() {return LastTimeChangeSpeed;}
    public void setLastTimeChangeSpeed(long _Value) {LastTimeChangeSpeed = _Value;}
    public void setCreate_UTC_Seconds(long _Value) {Create_UTC_Seconds = _Value;}
    public long getCreate_UTC_Seconds() {return Create_UTC_Seconds;}
    public void setExported(boolean _Value) {Exported = _Value;}
    public boolean isExported() {
        if (Exported) {
            return true;
        } else {
            return false;
        }
    }
    public void setExportedTargets(boolean _Value) {ExportedTargets = _Value;}
    public boolean isExportedTargets() {
        if (ExportedTargets) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the non-static inner tasks reach the enclosing game instance they persist.
     */
    public Game getGame() {return this;}

    /**
     * Each method matches one task below and is called on the main thread only after that task
     * succeeded.
     */
    public interface Callback {
        void onInsertDBInt(Game _Game);
        void onSelectDBInt(Game _Game);
        void onDeleteDBInt();
        void onUpdateDBInt();
        void onUpdateDBExportedInt();
        void onUpdateDBExportedTargetsInt();
    }

    /**
     * Inserts the game row, then one row per entry in Targets. Success is judged by the game
     * insert alone.
     */
    public class InsertDBInt extends AsyncTask<Void, Void, Void> {

        boolean mResultInsert = false;
        Context mContext;
        Game mResultGame;

        public InsertDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isInsert() {return mResultInsert;}
        private Game getResultGame() {return mResultGame;}

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                mResultInsert = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultInsert = false;
                return null;
            }

            // The Game returned here is what the callback receives, not necessarily this instance.
            mResultGame = dbWork.insertGame(getGame());

            // Target inserts run whatever the game insert returned, and their individual outcomes
            // are not checked.
            Set<String> SelectedGameTargetsKeys = getGame().getTargets().keySet();
            for (String SelectedGameTargetsKey : SelectedGameTargetsKeys) {
                Target SelectedGameTarget = getGame().getTargets().get(SelectedGameTargetsKey);
                dbWork.insertTarget(SelectedGameTarget);
            }

            dbWork.close();

            if (mResultGame == null) {
                mResultInsert = false;
            } else {
                mResultInsert = true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (isInsert() && getResultGame() != null) {
                if (getCallback() != null) {
                    getCallback().onInsertDBInt(getResultGame());
                }
            }
        }
    }

    /**
     * Loads a fresh Game by this game's ID and attaches its stored targets. This instance's fields
     * are left as they were.
     */
    public class SelectDBInt extends AsyncTask<Void, Void, Void> {

        boolean mResultSelect = false;
        Context mContext;
        Game mResultGame;

        public SelectDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isSelect() {return mResultSelect;}
        private Game getResultGame() {return mResultGame;}

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                mResultSelect = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultSelect = false;
                return null;
            }

            // Targets are loaded only when the game row was found, and they replace the fresh
            // object's own map.
            mResultGame = dbWork.selectGame(getGame().getID());
            if (mResultGame != null) {
                mResultGame.setTargets(dbWork.selectGameTargets(getGame().getID()));
            }

            dbWork.close();

            if (mResultGame == null) {
                mResultSelect = false;
            } else {
                mResultSelect = true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The callback gets the freshly loaded object, so a caller wanting the stored state
            // must adopt that object.
            if (isSelect() && getResultGame() != null) {
                if (getCallback() != null) {
                    getCallback().onSelectDBInt(getResultGame());
                }
            }
        }
    }

    /**
     * Deletes the game row by ID. The callback fires only when deleteGame reports true.
     */
    public class DeleteDBInt extends AsyncTask<Void, Void, Void> {

        boolean mResultDelete = false;
        Context mContext;

        public DeleteDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isDelete() {return mResultDelete;}

        @Override
        protected Void doInBackground(Void... params) {
            // A null ID stops the task before any database connection is opened.
            if (getContext() == null || getGame().getID() == null) {
                mResultDelete = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultDelete = false;
                return null;
            }

            if (dbWork.deleteGame(getGame().getID())) {
                mResultDelete = true;
            } else {
                mResultDelete = false;
            }

            dbWork.close();

            return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (isDelete()) {
                if (getCallback() != null) {
                    getCallback().onDeleteDBInt();
                }
            }
        }
    }

    /**
     * Writes the whole game object through updateGame. A false return suppresses the callback.
     */
    public class UpdateDBInt extends AsyncTask<Void, Void, Void> {

        boolean mResultUpdate = false;
        Context mContext;

        public UpdateDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isUpdate() {return mResultUpdate;}

        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                mResultUpdate = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultUpdate = false;
                return null;
            }

            if (dbWork.updateGame(getGame())) {
                mResultUpdate = true;
            } else {
                mResultUpdate = false;
            }

            dbWork.close();

            return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (isUpdate()) {
                if (getCallback() != null) {
                    getCallback().onUpdateDBInt();
                }
            }
        }
    }

    /**
     * Marks the stored game as exported using only its ID. The in-memory Exported flag is not
     * changed here.
     */
    public class UpdateDBExportedInt extends AsyncTask<Void, Void, Void> {

        boolean mResultUpdate = false;
        Context mContext;

        public UpdateDBExportedInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isUpdate() {return mResultUpdate;}

        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                mResultUpdate = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultUpdate = false;
                return null;
            }

            if (dbWork.updateGameSetExported(getGame().getID())) {
                mResultUpdate = true;
            } else {
                mResultUpdate = false;
            }

            dbWork.close();

            return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (isUpdate()) {
                if (getCallback() != null) {
                    getCallback().onUpdateDBExportedInt();
                }
            }
        }
    }

    /**
     * Like the exported task, but it sets the exported-targets mark by ID. The in-memory
     * ExportedTargets flag is left untouched.
     */
    public class UpdateDBExportedTargetsInt extends AsyncTask<Void, Void, Void> {

        boolean mResultUpdate = false;
        Context mContext;

        public UpdateDBExportedTargetsInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isUpdate() {return mResultUpdate;}

        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                mResultUpdate = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultUpdate = false;
                return null;
            }

            if (dbWork.updateGameSetExportedTargets(getGame().getID())) {
                mResultUpdate = true;
            } else {
                mResultUpdate = false;
            }

            dbWork.close();

            return null;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Void result) {
            if (isUpdate()) {
                if (getCallback() != null) {
                    getCallback().onUpdateDBExportedTargetsInt();
                }
            }
        }
    }

}
