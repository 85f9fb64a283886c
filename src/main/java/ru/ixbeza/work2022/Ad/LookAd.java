/*
 * Holds one record of a rewarded ad view: its own ID, the target and ad slot it belongs to, a
 * control value derived from them, the creation time and an exported flag. Ad.rewarded fills it in
 * the order ID, target, source, time, then control value. Each inner AsyncTask opens a DBWork and
 * runs one insert, update, select, delete or exported update for the enclosing object. It then
 * closes the connection and reports success on the UI thread through LookAd.Callback. All tasks
 * share the enclosing object's single callback field, which each task constructor overwrites.
 */
package ru.ixbeza.work2022.Ad;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.SQLite.DBWork;

/*
    Класс для хранения просмотра рекламы
 */

public class LookAd implements Serializable {

    /**
     * Set by generateID or setID; select, delete and the exported update find the record by it,
     * and delete does nothing while it is null.
     */
    private String ID = null;
    private String IDTarget = null;
    /**
     * Derived by generateControlID from ID, creation time and IDTarget; it no longer matches them
     * if any of them changes afterwards.
     */
    private String ControlID = null;
    private String IDSource = null;
    /**
     * In-memory flag only; UpdateDBExportedInt changes the stored record but leaves this field as
     * it is.
     */
    private boolean Exported = false;
    /**
     * Default 0 means no time has been set; generateControlID then uses -30 as its time part.
     */
    private long Create_UTC_Seconds = 0L;

    /**
     * A task calls its method from onPostExecute only after the operation succeeded; a failure
     * reports nothing.
     */
    public interface Callback {
        public void onInsertLookAdDBInt(LookAd _LookAd);
        public void onUpdateLookAdDBInt();
        public void onSelectLookAdDBInt(LookAd _LookAd);
        public void onDeleteLookAdDBInt();
        public void onUpdateLookAdDBExportedInt();
    }


    /**
     * Transient, so a deserialized LookAd has no callback until a task constructor sets one. One
     * field serves every task of this object, so creating a second task replaces the callback the
     * first one will call.
     */
    private transient LookAd.Callback mCallback = null;

    private LookAd.Callback getCallback() { return mCallback; }
    private void setCallback(LookAd.Callback _Callback) { mCallback = _Callback; }



    public LookAd() {

    }

    public String getID() {
        return ID;
    }

    public void setID(String _Value) {
        ID = _Value;
    }

    /**
     * Replaces any existing ID, so it must come before generateControlID.
     */
    public void generateID() {
        ID = Lib.randomString(16);
    }

    public String getIDTarget() {
        return IDTarget;
    }

    public void setIDTarget(String _Value) {
        IDTarget = _Value;
    }


    public String getControlID() {
        return ControlID;
    }

    public void setControlID(String _Value) {
        ControlID = _Value;
    }

    /**
     * Joins ID, creation time minus 30 and IDTarget with underscores and passes the text to
     * Lib.encStringMD5. For example, ID "a", time 100 and target "t" give the input "a_70_t". A
     * null ID or IDTarget appears as the text "null".
     */
    public void generateControlID() {
        ControlID = Lib.encStringMD5(ID + "_" + Long.toString(Create_UTC_Seconds - 30) + "_" + IDTarget);
    }


    public String getIDSource() {
        return IDSource;
    }

    public void setIDSource(String _Value) {
        IDSource = _Value;
    }


    public void setCreate_UTC_Seconds(long _Value) {
        Create_UTC_Seconds = _Value;
    }

    public long getCreate_UTC_Seconds() {
        return Create_UTC_Seconds;
    }



    public void setExported(boolean _Value) {
        Exported = _Value;
    }

    public boolean isExported() {
        if(Exported == true) {
            return true;
        }
        return false;
    }


    /**
     * Lets the inner task classes pass the enclosing LookAd to DBWork.
     */
    private LookAd getLookAd() { return this; }


    /*
        Добавляем в базу просмотр рекламы.
     */
    public class InsertDBInt extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the record returned by insertLookAd, which is handed to the callback instead of
         * the enclosing object.
         */
        private LookAd mResultLookAd = null;
        private boolean mResultInsert = false;

        private Context mContext = null;

        private Context getContext() { return mContext; }
        private boolean isInsert() { return mResultInsert; }
        private LookAd getResultLookAd() { return mResultLookAd; }


        /**
         * Sets the callback on the enclosing LookAd, not on this task.
         */
        public InsertDBInt(Context _Context, LookAd.Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DBWork mDBWork = null;

            if(getContext() == null) {
                mResultInsert = false;
                return null;
            }

            mDBWork = new DBWork(getContext());

            // On a failed connect the task ends with no callback.
            if(mDBWork.connect() == false){
                mResultInsert = false;
                return null;
            }

            // Добавление.
            mResultLookAd = mDBWork.insertLookAd(getLookAd());
            mDBWork.close();

            if (mResultLookAd == null) {
                mResultInsert = false;
            }
            else {
                mResultInsert = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the UI thread; calls onInsertLookAdDBInt only when insertLookAd returned a
         * record.
         */
        @Override
        protected void onPostExecute(Void result) {
            if(isInsert() == true) {
                if(getResultLookAd() != null)
                    if(getCallback() != null) {
                        getCallback().onInsertLookAdDBInt(getResultLookAd());
                    }
            }
        }
    }



    /*
        Обновляем в базе просмотр рекламы.
     */
    public class UpdateDBInt extends AsyncTask<Void, Void, Void> {

        boolean mResultUpdate = false;
        Context mContext = null;

        private Context getContext() { return mContext; }
        private boolean isUpdate() { return mResultUpdate; }


        public UpdateDBInt(Context _Context, LookAd.Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }


        @Override
        protected Void doInBackground(Void... params) {

            if(getContext() == null) {
                mResultUpdate = false;
                return null;
            }

            DBWork mDBWork = new DBWork(getContext());

            if(mDBWork.connect() == false){
                mResultUpdate = false;
                return null;
            }

            // Writes the whole enclosing object; the callback reports only that the update
            // succeeded, with no record.
            if(mDBWork.updateLookAd(getLookAd()) == true) {
                mResultUpdate = true;
            }
            else {
                mResultUpdate = false;
            }

            mDBWork.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            if(isUpdate() == true) {
                if(getCallback() != null) {
                    getCallback().onUpdateLookAdDBInt();
                }
            }
        }
    }


    public class SelectDBInt extends AsyncTask<Void, Void, Void> {

        private LookAd mResultLookAd = null;
        private boolean mResultSelect = false;

        private Context mContext = null;

        private Context getContext() { return mContext; }
        private boolean isSelect() { return mResultSelect; }
        private LookAd getResultLookAd() { return mResultLookAd; }


        public SelectDBInt(Context _Context, LookAd.Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DBWork mDBWork = null;

            if(getContext() == null) {
                mResultSelect = false;
                return null;
            }

            mDBWork = new DBWork(getContext());

            if(mDBWork.connect() == false){
                mResultSelect = false;
                return null;
            }

            // Looks up by this object's ID; the result is a separate object handed to the
            // callback, and the enclosing LookAd is not changed.
            mResultLookAd = mDBWork.selectLookAd(getLookAd().getID());
            mDBWork.close();

            if (mResultLookAd == null) {
                mResultSelect = false;
            }
            else {
                mResultSelect = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onPostExecute(Void result) {
            if(isSelect() == true) {
                if(getResultLookAd() != null) {
                    if(getCallback() != null) {
                        getCallback().onSelectLookAdDBInt(getResultLookAd());
                    }
                }
            }
        }
    }




    public class DeleteDBInt extends AsyncTask<Void, Void, Void> {

        private boolean mResultDelete = false;
        private Context mContext = null;

        private Context getContext() { return mContext; }
        private boolean isDelete() { return mResultDelete; }


        public DeleteDBInt(Context _Context, LookAd.Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }


        @Override
        protected Void doInBackground(Void... params) {

            // A null ID is rejected here, before any connection is opened.
            if(getContext() == null || getLookAd().getID() == null) {
                mResultDelete = false;
                return null;
            }

            DBWork mDBWork = new DBWork(getContext());

            if(mDBWork.connect() == false){
                mResultDelete = false;
                return null;
            }

            if(mDBWork.deleteLookAd(getLookAd().getID()) == true) {
                mResultDelete = true;
            }
            else {
                mResultDelete = false;
            }

            mDBWork.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            if(isDelete() == true) {
                if(getCallback() != null) {
                    getCallback().onDeleteLookAdDBInt();
                }
            }
        }
    }


    public class UpdateDBExportedInt extends AsyncTask<Void, Void, Void> {

        private boolean mResultUpdate= false;
        private Context mContext = null;

        private Context getContext() { return mContext; }
        private boolean isUpdate() { return mResultUpdate; }


        public UpdateDBExportedInt(Context _Context, LookAd.Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }


        @Override
        protected Void doInBackground(Void... params) {

            if(getContext() == null){
                mResultUpdate = false;
                return null;
            }

            DBWork mDBWork = new DBWork(getContext());

            if(mDBWork.connect() == false){
                mResultUpdate = false;
                return null;
            }

            // Marks only the stored record exported, by ID; the enclosing object's Exported field
            // keeps its value.
            if(mDBWork.updateLookAdSetExported(getLookAd().getID()) == true) {
                mResultUpdate = true;
            }
            else {
                mResultUpdate = false;
            }

            mDBWork.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the UI thread after doInBackground and calls back only when the update
         * succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            if(isUpdate() == true) {
                if(getCallback() != null) {
                    getCallback().onUpdateLookAdDBExportedInt();
                }
            }
        }
    }
}
