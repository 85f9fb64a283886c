/*
 * Wires the RecyclerView with id listRes inside a given container to an ItemRes adapter and feeds
 * it lists of UserApp results. The constructor reads the active and inactive colors from
 * resources. init must then succeed before update does anything, because update returns early
 * until the Ready flag is set. init chooses a linear layout unless saved state holds a layout
 * manager type, then creates the adapter over the internal results list and attaches it. update
 * swaps the list in both this class and the adapter and asks the adapter to redraw all rows.
 */
package ru.ixbeza.work2022.Res;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.R;

public class ListRes {
    private static final String TAG = "ListRes";

    public ItemRes mAdapter;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;

    /**
     * The number of columns in the grid
     */
    final private static int SPAN_COUNT = 2;
    /**
     * Key for the saved layout manager type
     */
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private Activity mActivity;
    public View mRootView;
    private Context mContext;
    private ArrayList<UserApp> mResults= new ArrayList<>();
    /**
     * Set true only at the end of a successful init; each early return in init sets it false.
     */
    private boolean Ready = false;

    private int mColorNotActive;
    private int mColorActive;

    public int getColorActive() {return mColorActive;}

    public int getColorNotActive() {return mColorNotActive;}

    public ListRes(Activity _Activity) {
        mActivity = _Activity;
        // The application context is stored only when the activity is not finishing; init refuses
        // to run without it.
        if (_Activity!=null) if (!_Activity.isFinishing()) mContext = _Activity.getApplicationContext();
        mColorNotActive = _Activity.getResources().getColor(R.color.colorNotActive);
        mColorActive = _Activity.getResources().getColor(R.color.colorActive);
    }

    public View init(Bundle savedInstanceState, View _ViewContainer) {
        // A missing activity, context or container, or a finishing activity, makes init return
        // null and leaves the list not ready.
        if ((mActivity==null) | (mContext==null)) {
            Ready = false;
            return null;
        }
        if (mActivity.isFinishing()) {
            Ready = false;
            return null;
        }

        mRootView = _ViewContainer;
        if (_ViewContainer==null) {
            Ready = false;
            return null;
        }
        _ViewContainer.setTag(TAG);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.listRes);

        // Linear layout is the default when there is no saved state or it lacks the key.
        mLayoutManager = new LinearLayoutManager(mActivity);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // The saved value is cast back to LayoutManagerType, so the key must hold one of its
        // constants.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER)) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter shares mResults by reference until update replaces it.
        mAdapter = new ItemRes(this, mResults);
        ItemRes.mRootView = mRootView;

        mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return mRootView;
    }

    public boolean isReady() {return Ready;}

    public void update(ArrayList<UserApp> _Results) {
        if (!isReady()) return;
        // A null list is ignored, keeping the rows already shown. Both references are replaced so
        // that getResults and the adapter see the same list.
        if (mAdapter != null & _Results != null) {
            mResults = _Results;
            mAdapter.mResults = _Results;
            // notifyDataSetChanged rebinds every visible row instead of computing item-level
            // changes.
            mAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<UserApp> getResults() {return mResults;}

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // When a manager is already attached, its first fully visible position is kept.
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for both types
            // this class sets.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // The grid uses SPAN_COUNT, which gives two columns.
                mLayoutManager = new GridLayoutManager(mActivity, SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Restores the remembered position on the new manager. For example, if row 5 was the first
        // fully visible row before the switch, the list starts at row 5 again.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public Activity getActivity() {return mActivity;}

    public ListRes getListRes() {return this;}
}
