/*
 * Shows a list of Component objects in a RecyclerView, writing each one's ID and name into the two
 * text views of an item_component row. The adapter keeps the list it was given, which is the same
 * list ListComponents holds, and ListComponents replaces it through the public field before
 * notifying. The parent activity is kept in a static field set by the constructor. Every
 * ViewHolder copies it when created, so holders see the activity of the most recently built
 * adapter.
 */
package ru.ixbeza.lib.Component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.lib.R;

public class ItemComponent extends RecyclerView.Adapter<ItemComponent.ViewHolder> {
    private static final String TAG = "ItemComponent";

    public static Activity mParentActivity;
    public ListComponents mParent;
    public static View mRootView;

    public ArrayList<Component> mComponents = new ArrayList<Component>();

    public ItemComponent(ListComponents _ListComponents, ArrayList<Component> _Components) {
        super();
        this.mParent = _ListComponents;
        this.mComponents = _Components;
        mParentActivity = _ListComponents.getActivity();
    }

    public static Activity getActivity() {
        return mParentActivity;
    }

    public ListComponents getParent() {
        return this.mParent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_component, viewGroup, false);
        return new ItemComponent.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder _ViewHolder, final int _Position) {
        // The holder remembers its Component for later lookups through getComponent; a null entry
        // leaves both text views untouched.
        _ViewHolder.mComponent = mComponents.get(_Position);
        if (_ViewHolder.mComponent == null) {
            return;
        }

        if (_ViewHolder.getViewCodeComponent() != null) {
            _ViewHolder.getViewCodeComponent().setText(_ViewHolder.mComponent.getID());
        }

        if (_ViewHolder.getViewNameComponent() != null) {
            _ViewHolder.getViewNameComponent().setText(_ViewHolder.mComponent.getName());
        }
    }

    @Override
    public int getItemCount() {
        return mComponents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private Component mComponent;
        /**
         * Read once, when the holder is created, from the static field set in the adapter
         * constructor.
         */
        private final Activity mActivity = ItemComponent.getActivity();

        private final TextView mViewCodeComponent;
        private final TextView mViewNameComponent;

        public ViewHolder(View v) {
            super(v);

            // Rows accept clicks but do nothing with them.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });

            mViewCodeComponent = (TextView) v.findViewById(R.id.textviewCode);
            mViewNameComponent = (TextView) v.findViewById(R.id.textviewName);
        }

        public TextView getViewCodeComponent() { return mViewCodeComponent; }

        public TextView getViewNameComponent() { return mViewNameComponent; }

        public Component getComponent() {
            return this.mComponent;
        }

        public Activity getActivity() {
            return this.mActivity;
        }
    }
}
