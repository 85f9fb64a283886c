/*
 * Drives a country list inside a caller's container view. The constructor keeps the activity, its
 * application context and two colors; init finds the RecyclerView, picks a layout manager,
 * attaches an ItemCountry adapter over the shared country list and marks itself ready. update
 * replaces that list only after a successful init, and row taps come back through
 * onClickItemCountry to the Callback given at construction.
 */
package ru.ixbeza.lib.User;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.R;

public class ListCountries
{
    private static final String TAG = "ListCountries";
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType
    {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    private Context mContext;
    private Activity mActivity;

    public ItemCountry mAdapter;

    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;

    public View mRootView;

    private Context getContext()
    {
        return mContext;
    }

    private ArrayList<Country> mCountries = new ArrayList<>();

    private boolean Ready = false;

    private int mColorNotActive;
    private int mColorActive;

    public int getColorActive()
    {
        return mColorActive;
    }

    public int getColorNotActive()
    {
        return mColorNotActive;
    }

    private Callback mCallback;

    private Callback getCallback()
    {
        return mCallback;
    }

    public interface Callback
    {
        void onClickCountry(Country _Country);
    }

    /**
     * The application context is kept only while the activity is not finishing; without it init
     * later refuses to run.
     */
    public ListCountries(Activity _Activity, Callback _Callback)
    {
        mActivity = _Activity;
        mCallback = _Callback;

        if(_Activity != null)
        {
            if (!_Activity.isFinishing())
                mContext = _Activity.getApplicationContext();
        }

        mColorNotActive = _Activity.getResources().getColor(R.color.colorNotActive);
        mColorActive = _Activity.getResources().getColor(R.color.colorActive);
    }

    public ListCountries getListCountries()
    {
        return this;
    }

    /**
     * Returns null and stays not ready when the activity or context is missing, the activity is
     * finishing, or the container is null; otherwise returns the container, now tagged and holding
     * the adapter.
     */
    public View init(Bundle savedInstanceState, View _ViewContainer)
    {
        if (mActivity == null || mContext == null)
        {
            Ready = false;
            return null;
        }

        if (mActivity.isFinishing())
        {
            Ready = false;
            return null;
        }

        mRootView = _ViewContainer;

        if(_ViewContainer == null)
        {
            Ready = false;
            return null;

        }

        _ViewContainer.setTag(TAG);

        mRecyclerView = mRootView.findViewById(R.id.listCountries);

        // Only the field is set here; the RecyclerView still has no manager, so the call below
        // starts from scroll position 0 and replaces this object.
        mLayoutManager = new LinearLayoutManager(mActivity);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_LAYOUT_MANAGER))
        {
            // A bundle without a type under KEY_LAYOUT_MANAGER keeps the linear layout.
            mCurrentLayoutManagerType = (LayoutManagerType)savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter gets the same list object as mCountries, and the static root view lets
        // ItemCountry reach this container.
        mAdapter = new ItemCountry(this, mCountries);
        ItemCountry.mRootView = mRootView;
        mRecyclerView.setAdapter(mAdapter);

        Ready = true;

        return mRootView;
    }

    public boolean isReady()
    {
        return Ready;
    }

    /**
     * Ignored until init has succeeded, or for a null list; an empty list is accepted and clears
     * every row. Both this class and the adapter switch to the caller's list, and
     * notifyDataSetChanged rebinds all rows.
     */
    public void update(ArrayList<Country> _Countries)
    {
        if(!isReady())
            return;

        if(mAdapter == null)
            return;

        if(_Countries == null)
            return;

        mCountries = _Countries;
        mAdapter.mCountries = _Countries;
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<Country> getCountries()
    {
        return mCountries;
    }

    /**
     * Needs mRecyclerView from init. The first completely visible position is read through
     * LinearLayoutManager, which GridLayoutManager extends, so the new manager can scroll back to
     * the same item; GRID uses two columns.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType)
    {
        int scrollPosition = 0;

        if (mRecyclerView.getLayoutManager() != null)
        {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType)
        {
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

    public Activity getActivity()
    {
        return mActivity;
    }

    /**
     * Called from ItemCountry row taps; with no Callback the tap has no effect.
     */
    public void onClickItemCountry(Country _Country)
    {
        if(getCallback() != null)
            getCallback().onClickCountry(_Country);
    }
}
