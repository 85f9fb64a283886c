/*
 * Sets up and feeds a RecyclerView that lists Component objects through an ItemComponent adapter.
 * The constructor stores the activity, its application context and two theme colors. init must
 * then run with the container view before update or deleteComponent have any visible effect, since
 * update does nothing until Ready is set. The component list is one ArrayList shared by this class
 * and the adapter, and update swaps it in both places before redrawing. The layout is either a
 * single column or a two-column grid, chosen by a type stored under KEY_LAYOUT_MANAGER.
 */
package ru.ixbeza.lib.Component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.R;

public class ListComponents {
    private static final String TAG = "ListComponents";

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    public ItemComponent mAdapter;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    protected LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    private static final int SPAN_COUNT = 2;

    private int mColorActive, mColorNotActive;

    public View mRootView;

    private Activity mActivity;
    private Context mContext;

    private ArrayList<Component> mComponents = new ArrayList<Component>();
    private boolean Ready = false;

    public ListComponents(Activity _Activity) {
        super();
        this.mActivity = _Activity;

        // When the activity is already finishing, no context is kept, and init later fails for
        // that reason.
        if (_Activity != null) {
            if (_Activity.isFinishing() != true) {
                this.mContext = _Activity.getApplicationContext();
            }

            this.mColorNotActive = _Activity.getResources().getColor(R.color.colorNotActive);
            this.mColorActive = _Activity.getResources().getColor(R.color.colorActive);
        }
    }

    public int getColorActive() {
        return this.mColorActive;
    }

    public int getColorNotActive() {
        return this.mColorNotActive;
    }

    /**
     * Returns the container view once the list is ready. It returns null when the activity is
     * missing or finishing or no container was passed, and a null result leaves isReady false.
     */
    public View init(Bundle savedInstanceState, View _ViewContainer) {
        if (mActivity == null || mContext == null) {
            Ready = false;
            return null;
        }

        if (mActivity.isFinishing() == true) {
            Ready = false;
            return null;
        }

        mRootView = _ViewContainer;
        if (mRootView == null) {
            Ready = false;
            return null;
        }

        mRootView.setTag(TAG);

        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.listComponents);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER)) {
            // Восстановление выбранного типа LayoutManager
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        // Runs before any manager is set on the RecyclerView, so the scroll position restored here
        // is 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // specify an adapter
        mAdapter = new ItemComponent(this, mComponents);
        // Publishes the root view in the adapter's static field, which all adapters share.
        ItemComponent.mRootView = mRootView;

        mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return mRootView;
    }

    public boolean isReady() {
        return this.Ready;
    }

    /**
     * Removes by equals, which Component does not override, so only the same instance is removed.
     * Before init the list still shrinks, but no redraw happens.
     */
    public void deleteComponent(Component _Component) {
        // Если пуст
        if (mComponents == null) {
            return;
        }

        // Если меньше 1
        if (mComponents.size() < 1) {
            return;
        }

        mComponents.remove(_Component);

        update(mComponents);
    }

    public void update(ArrayList<Component> _Components) {
        if (this.isReady() == false) {
            return;
        }

        if (this.mAdapter == null) {
            return;
        }

        if (_Components == null) {
            return;
        }

        this.mComponents = _Components;
        this.mAdapter.mComponents = _Components;
        this.mAdapter.notifyDataSetChanged();
    }

    public ArrayList<Component> getComponents() {
        return this.mComponents;
    }

    /**
     * Keeps the first fully visible row across the swap. Both managers are LinearLayoutManager
     * types, since GridLayoutManager extends it, so the cast reads the old position and the new
     * manager scrolls back to it.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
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
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    public Activity getActivity() {
        return this.mActivity;
    }

    public ListComponents getListComponents() {
        return this;
    }
}
