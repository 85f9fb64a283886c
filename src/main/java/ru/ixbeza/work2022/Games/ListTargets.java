/*
 * Sets up a RecyclerView of Target entries inside a given container and refreshes it with new
 * lists. After construction, init must succeed by finding the listTargets RecyclerView, applying a
 * layout manager and creating an ItemTarget adapter that shares mTargets; only then does update
 * take effect, replacing the list in this object and the adapter and redrawing every row. The
 * adapter's constructor reads this object's Activity, which init has already checked to be
 * non-null and not finishing.
 */
package ru.ixbeza.work2022.Games;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.work2022.R;

public class ListTargets {

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private static final String TAG = "ListTargets";

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    public ItemTarget mAdapter;
    private ArrayList<Target> mTargets = new ArrayList<>();
    /**
     * Becomes true only when init completes; update is ignored until then.
     */
    private boolean Ready = false;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected LayoutManagerType mCurrentLayoutManagerType;
    public View mRootView;

    private Activity mActivity;
    private Context mContext;

    private int mColorNotActive;
    private int mColorActive;

    /**
     * A null or finishing Activity leaves mContext null so init refuses to build the list; colors
     * are loaded only when the Activity is non-null and remain 0 otherwise.
     */
    public ListTargets(Activity _Activity) {
        mActivity = _Activity;
        if (_Activity != null && !_Activity.isFinishing()) {
            mContext = _Activity.getApplicationContext();
        }
        if (_Activity == null) return;
        mColorNotActive = _Activity.getResources().getColor(R.color.colorNotActive);
        mColorActive = _Activity.getResources().getColor(R.color.colorActive);
    }

    public int getColorActive() {
        return mColorActive;
    }

    public int getColorNotActive() {
        return mColorNotActive;
    }

    /**
     * Gives back the container when the list is built, or null after marking the object not ready
     * when the Activity or container cannot be used.
     */
    public View init(Bundle savedInstanceState, View _ViewContainer) {
        if (mActivity == null || mContext == null) {
            Ready = false;
            return null;
        }
        if (mActivity.isFinishing()) {
            Ready = false;
            return null;
        }
        mRootView = _ViewContainer;
        if (mRootView == null) {
            Ready = false;
            return null;
        }
        mRootView.setTag(TAG);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.listTargets);
        // layout manager
        mLayoutManager = new LinearLayoutManager(mActivity);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        // Without saved state or a saved type in it, the linear default set above is applied.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER)) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);
        }
        // Depends on mRecyclerView having been found just above, because it reads and replaces
        // that view's layout manager.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // ItemTarget reads this object's Activity and colors in its constructor, and shares the
        // mTargets list object rather than copying it.
        mAdapter = new ItemTarget(this, mTargets);
        mAdapter.mRootView = mRootView;
        mRecyclerView.setAdapter(mAdapter);
        Ready = true;
        return mRootView;
    }

    public boolean isReady() {
        return Ready;
    }

    public void update(ArrayList<Target> _Targets) {
        if (!isReady()) {
            return;
        }
        if (mAdapter == null || _Targets == null) {
            return;
        }
        // The caller's list becomes the shared list for both this object and the adapter, with no
        // copy, so the caller's later edits appear after the next notify.
        mTargets = _Targets;
        mAdapter.mTargets = _Targets;
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<Target> getTargets() {
        return mTargets;
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Remains 0 when nothing is attached to the RecyclerView yet, which is the case on the
        // call made from init.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so this cast works for both types and
            // keeps the first fully visible row when switching between them.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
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
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Runs after the new manager is set, since the attached layout manager is what performs
        // scrollToPosition.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ListTargets getListTargets() {
        return this;
    }
}
