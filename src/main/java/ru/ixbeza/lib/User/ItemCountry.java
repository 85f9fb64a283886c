/*
 * Feeds a RecyclerView with one item_country row per Country, showing its name and flag.
 * ListCountries builds it with its own list, so both share one ArrayList until update swaps it.
 * The parent, its activity and a root view sit in static fields, so every holder sees whichever
 * values were set last, and a row tap hands the bound Country to ListCountries.onClickItemCountry.
 */
package ru.ixbeza.lib.User;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.R;

public class ItemCountry extends RecyclerView.Adapter<ItemCountry.ViewHolder>
{
    public ArrayList<Country> mCountries = new ArrayList<>();

    private static final String TAG = "ItemCountry";

    public static View mRootView;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private Country mCountry;

        private final TextView mViewName;
        private final ImageView mViewFlag;

        /**
         * Read from the static field when the holder is built, so it is the activity of the most
         * recently constructed adapter.
         */
        private final Activity mActivity = ItemCountry.getActivity();

        public ViewHolder(View v)
        {
            super(v);
            // The listener looks up the static parent at tap time and sends the Country the last
            // bind stored; with no parent the tap is dropped.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(getParent() != null)
                    {
                        getParent().onClickItemCountry(getCountry());
                    }
                }
            });

            mViewName = v.findViewById(R.id.textviewNameCountry);
            mViewFlag = v.findViewById(R.id.imageviewFlagCountry);
        }

        public TextView getViewName()
        {
            return mViewName;
        }

        public ImageView getViewFlag()
        {
            return mViewFlag;
        }

        public Country getCountry()
        {
            return mCountry;
        }

        public Activity getActivity()
        {
            return mActivity;
        }

        private Context getContext()
        {
            return mViewName.getContext();
        }
    }

    public static ListCountries mParent;
    public static Activity mParentActivity;

    public ItemCountry(ListCountries _ListCountries, ArrayList<Country> _Countries)
    {
        mParent = _ListCountries;
        mCountries = _Countries;
        mParentActivity = _ListCountries.getActivity();
    }

    private static ListCountries getParent()
    {
        return mParent;
    }

    public static Activity getActivity()
    {
        return mParentActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_country, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder _ViewHolder, final int _Position)
    {
        // The holder's Country is set before the views are filled so a tap reports this row's
        // country; a null entry leaves the views as they were.
        _ViewHolder.mCountry = mCountries.get(_Position);
        if(_ViewHolder.mCountry != null)
        {
            if(_ViewHolder.getViewName() != null)
                _ViewHolder.getViewName().setText(_ViewHolder.mCountry.getName());

            if(_ViewHolder.getViewFlag() != null)
            {
                // Takes the Drawable the Country's own off-screen ImageView holds right now, which
                // may still be Picasso's placeholder; a flag that finishes loading later reaches
                // the row only when it is bound again.
                if(_ViewHolder.mCountry.getViewFlag() != null)
                    _ViewHolder.getViewFlag().setImageDrawable(_ViewHolder.mCountry.getViewFlag().getDrawable());
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mCountries.size();
    }

}
