/*
 * Loads and prunes the locally stored look-ad records through two background tasks that share the
 * enclosing object's callback and cached list. SelectDBInt reads every record off the main thread,
 * then on the main thread caches the list and hands it to the callback. DeleteDBInt removes each
 * record flagged as exported and then notifies the callback. Each task constructor overwrites the
 * shared callback, so a running task reports to whichever callback the most recently constructed
 * task supplied.
 */
package ru.ixbeza.work2022.Ad;

import android.content.Context;
import android.os.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;

import ru.ixbeza.work2022.SQLite.DBWork;

public class LookAds implements Serializable {

    /**
     * Last list delivered by a successful select. It replaces this reference rather than merging
     * into it, and it stays empty until then.
     */
    private ArrayList<LookAd> mLookAds = new ArrayList<>();
    /**
     * Transient, so a deserialized instance has no callback, and its tasks stay silent until a new
     * task is constructed with one.
     */
    private transient Callback mCallback;

    private Callback getCallback() {return mCallback;}
    private void setCallback(Callback _Callback) {mCallback = _Callback;}

    private void setLookAds(ArrayList<LookAd> _LookAds) {mLookAds = _LookAds;}
    private ArrayList<LookAd> getLookAds() {return mLookAds;}

    public interface Callback {
        void onSelectLookAdsDBInt(ArrayList<LookAd> _LookAds);
        void onDeleteLookAdsDBInt();
    }

    /**
     * Non-static inner task, so it reads and writes the enclosing object's callback and list.
     */
    public class SelectDBInt extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private boolean mResultSelect = false;
        private ArrayList<LookAd> mResultLookAds;

        public SelectDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}
        private boolean isSelect() {return mResultSelect;}
        private ArrayList<LookAd> getResultLookAds() {return mResultLookAds;}

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Without a context no database helper can be built, so the flag stays false and
            // nothing is reported.
            if (getContext() == null) {
                mResultSelect = false;
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                mResultSelect = false;
                return null;
            }

            mResultLookAds = dbWork.selectLookAds();

            // The connection is closed before the result is judged, and a null list from the query
            // counts as failure.
            dbWork.close();

            if (mResultLookAds == null) {
                mResultSelect = false;
            } else {
                mResultSelect = true;
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The cache update and the callback happen only on success with a callback present. A
            // select without a callback therefore leaves the cached list unchanged.
            if (isSelect() && getResultLookAds() != null) {
                if (getCallback() != null) {
                    setLookAds(getResultLookAds());
                    getCallback().onSelectLookAdsDBInt(getResultLookAds());
                }
            }
        }
    }

    public class DeleteDBInt extends AsyncTask<Void, Void, Void> {

        private Context mContext;

        public DeleteDBInt(Context _Context, Callback _Callback) {
            mContext = _Context;
            setCallback(_Callback);
        }

        private Context getContext() {return mContext;}

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (getContext() == null) {
                return null;
            }

            DBWork dbWork = new DBWork(getContext());
            if (!dbWork.connect()) {
                return null;
            }

            // Reads every record and deletes those whose exported flag is set, one ID at a time. A
            // null list and null entries are skipped.
            ArrayList<LookAd> ResultLookAds = dbWork.selectLookAds();
            if (ResultLookAds != null) {
                for (int i = 0; i < ResultLookAds.size(); i++) {
                    LookAd LookAdTemp = ResultLookAds.get(i);
                    if (LookAdTemp != null) {
                        if (LookAdTemp.isExported()) {
                            dbWork.deleteLookAd(LookAdTemp.getID());
                        }
                    }
                }
            }
            dbWork.close();

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Fires whenever a callback is set, including when the context was null or the
            // connection failed, so it signals completion rather than success.
            if (getCallback() != null) {
                getCallback().onDeleteLookAdsDBInt();
            }
        }
    }

}
