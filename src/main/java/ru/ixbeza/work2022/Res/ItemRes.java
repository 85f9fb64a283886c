/*
 * Binds a list of UserApp results to rows inflated from item_res, showing each user's place, nick,
 * country flag and score. ListRes builds the adapter over its own result list, and on update it
 * replaces mResults and calls notifyDataSetChanged, so the adapter renders whatever list reference
 * it currently holds. The constructor stores the parent's activity in a static field, which each
 * ViewHolder copies when it is created, so holders take the activity of the most recently
 * constructed adapter. Rows whose user ID is below 1 show only the nick.
 */
package ru.ixbeza.work2022.Res;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.R;

public class ItemRes extends RecyclerView.Adapter<ItemRes.ViewHolder> {
    private static final String TAG = "ItemRes";

    public ListRes mParent;
    /**
     * Static, so it is shared by every adapter instance and overwritten by each constructor;
     * ViewHolder reads it when it is built.
     */
    public static Activity mParentActivity;
    public ArrayList<UserApp> mResults = new ArrayList<>();
    /**
     * Static container view, assigned by ListRes.init right after it builds the adapter.
     */
    static public View mRootView;
    public ItemRes(ListRes _ListRes, ArrayList<UserApp> _Results) {
        mParent = _ListRes;
        mResults = _Results;
        mParentActivity = _ListRes.getActivity();
    }

    public static Activity getActivity() {
        return mParentActivity;
    }

    public ListRes getParent() {
        return mParent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // parent is still passed so the row's layout params come from it.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_res, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder _ViewHolder, final int _Position) {
        _ViewHolder.mUserApp = mResults.get(_Position);
        if (_ViewHolder.mUserApp != null) {
            // An ID below 1 hides place, flag and score but keeps the nick. Visibility is set in
            // both branches because a recycled holder may still carry the state of a previous row.
            if (_ViewHolder.mUserApp.getID() < 1) {
                _ViewHolder.getViewPlace().setVisibility(View.INVISIBLE);
                _ViewHolder.getViewFlag().setVisibility(View.INVISIBLE);
                _ViewHolder.getViewScore().setVisibility(View.INVISIBLE);
            } else {
                _ViewHolder.getViewPlace().setVisibility(View.VISIBLE);
                _ViewHolder.getViewFlag().setVisibility(View.VISIBLE);
                _ViewHolder.getViewScore().setVisibility(View.VISIBLE);
            }

            // A null nick clears the text so a recycled row does not keep an earlier user's name.
            if (_ViewHolder.mUserApp.getNick() != null) _ViewHolder.getViewNick().setText(_ViewHolder.mUserApp.getNick());
            else _ViewHolder.getViewNick().setText("");

            if (_ViewHolder.mUserApp.getID() > 0) {
                // For example, place 3 is shown as "# 3".
                _ViewHolder.getViewPlace().setText("# " + Integer.toString(_ViewHolder.mUserApp.getPlace()));
                // The flag is shown only when a country ID exists; LoadCountryIcon fills the
                // ImageView using that view's context.
                if (_ViewHolder.mUserApp.getIDCountry() != null) {
                    _ViewHolder.mUserApp.LoadCountryIcon(_ViewHolder.getViewFlag().getContext(), _ViewHolder.getViewFlag());
                    _ViewHolder.getViewFlag().setVisibility(View.VISIBLE);
                } else {
                    _ViewHolder.getViewFlag().setVisibility(View.INVISIBLE);
                }
                _ViewHolder.getViewScore().setText(Integer.toString(_ViewHolder.mUserApp.getScore()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list currently held, which ListRes.update may swap for a new one.
        return mResults.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private UserApp mUserApp;
        /**
         * Copied once at creation from the static field set by the latest ItemRes constructor.
         */
        private final Activity mActivity = ItemRes.getActivity();
        private final TextView mViewPlace;
        private final TextView mViewNick;
        private final TextView mViewScore;
        private final ImageView mViewFlag;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Views are looked up once per holder so that binding does not repeat findViewById for
            // every row.
            mViewPlace = v.findViewById(R.id.textviewPlace);
            mViewNick = v.findViewById(R.id.textviewNickName);
            mViewScore = v.findViewById(R.id.textviewScore);
            mViewFlag = v.findViewById(R.id.imageviewFlagCountry);
        }

        public TextView getViewPlace() {return mViewPlace;}
        public TextView getViewNick() {return mViewNick;}
        public TextView getViewScore() {return mViewScore;}
        public ImageView getViewFlag() {return mViewFlag;}
        public Activity getActivity() {return mActivity;}
        private Context getContext() {return mActivity;}
    }
}
