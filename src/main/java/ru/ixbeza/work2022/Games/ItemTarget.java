/*
 * Adapts a list of Target objects to RecyclerView rows, each showing a time string, a signed score
 * colored by its sign and an icon chosen by the target type. ListTargets builds the adapter with
 * itself and the shared list, and later swaps the list through the public mTargets field before
 * calling notifyDataSetChanged. The constructor resolves the three score colors once and stores
 * the owner's Activity in a static field that every ViewHolder reads when it is created, so an
 * adapter must exist before any holder is made.
 */
package ru.ixbeza.work2022.Games;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ixbeza.work2022.Const;
import ru.ixbeza.work2022.R;

public class ItemTarget extends RecyclerView.Adapter<ItemTarget.ViewHolder> {

    /**
     * Caches the three child views, looked up once per inflated row so binding does not search the
     * view tree again; mTarget is rewritten on every bind and points at the row's current item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private Target mTarget;
        /**
         * Read from the static field set by the ItemTarget constructor, so with several adapters
         * alive every holder gets the Activity of whichever adapter was built last.
         */
        private final Activity mActivity = ItemTarget.getActivity();
        private final TextView mViewTime;
        private final TextView mViewScore;
        private final ImageView mViewTarget;

        public ViewHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mViewTime = (TextView) v.findViewById(R.id.textviewTime);
            mViewScore = (TextView) v.findViewById(R.id.textviewScore);
            mViewTarget = (ImageView) v.findViewById(R.id.iconTarget);
        }

        public TextView getViewTime() {
            return mViewTime;
        }

        public TextView getViewScore() {
            return mViewScore;
        }

        public ImageView getViewTarget() {
            return mViewTarget;
        }

        public Target getTarget() {
            return mTarget;
        }

        public Activity getActivity() {
            return mActivity;
        }

        private Context getContext() {
            return mViewTime.getContext();
        }

    }

    private static final String TAG = "ItemTarget";

    /**
     * Static, so it is shared by all ItemTarget instances and overwritten by each constructor
     * call.
     */
    public static Activity mParentActivity;
    public ArrayList<Target> mTargets = new ArrayList<>();
    public ListTargets mParent;
    public static View mRootView;

    private int mColorPLus = 0;
    private int mColorMinus = 0;
    private int mColorZero = 0;

    /**
     * Keeps the caller's list object itself, not a copy, so ListTargets and this adapter see the
     * same entries until update replaces both references.
     */
    public ItemTarget(ListTargets _ListTargets, ArrayList<Target> _Targets) {
        mParent = _ListTargets;
        mTargets = _Targets;
        mParentActivity = _ListTargets.getActivity();
        // Colors are resolved once here so that onBindViewHolder only applies cached ints.
        mColorPLus = mParent.getActivity().getResources().getColor(R.color.colorAddScore);
        mColorMinus = mParent.getActivity().getResources().getColor(R.color.colorMinusScore);
        mColorZero = mParent.getActivity().getResources().getColor(R.color.colorActive);
    }

    public static Activity getActivity() {
        return mParentActivity;
    }

    public ListTargets getParent() {
        return mParent;
    }

    private int getColorPLus() {
        return mColorPLus;
    }

    private int getColorMinus() {
        return mColorMinus;
    }

    private int getColorZero() {
        return mColorZero;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters are applied.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_target, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder _ViewHolder, final int _Position) {
        // The item is stored on the holder before the views are filled; a null entry leaves the
        // recycled row's previous text and icon as they were.
        _ViewHolder.mTarget = mTargets.get(_Position);
        if (_ViewHolder.mTarget != null) {
            if (_ViewHolder.getViewTime() != null) {
                _ViewHolder.getViewTime().setText(_ViewHolder.mTarget.getStrTime());
            }
            if (_ViewHolder.getViewScore() != null) {
                // The sign picks both color and text: score 5 shows "+5" in the plus color, 0
                // shows "0" in the zero color, and -3 shows "-3" in the minus color, the minus
                // sign coming from Integer.toString.
                if (_ViewHolder.mTarget.getScore() > 0) {
                    _ViewHolder.getViewScore().setTextColor(getColorPLus());
                    _ViewHolder.getViewScore().setText("+" + Integer.toString(_ViewHolder.mTarget.getScore()));
                } else if (_ViewHolder.mTarget.getScore() == 0) {
                    _ViewHolder.getViewScore().setTextColor(getColorZero());
                    _ViewHolder.getViewScore().setText(Integer.toString(_ViewHolder.mTarget.getScore()));
                } else {
                    _ViewHolder.getViewScore().setTextColor(getColorMinus());
                    _ViewHolder.getViewScore().setText(Integer.toString(_ViewHolder.mTarget.getScore()));
                }
            }
            if (_ViewHolder.getViewTarget() != null) {

                // Each of the four type constants maps to its own drawable; any other type leaves
                // whatever drawable the reused ImageView already holds.
                switch (_ViewHolder.mTarget.getType()) {
                    case Const.TARGET_TYPE_LOW:
                        _ViewHolder.getViewTarget().setImageDrawable(
                                _ViewHolder.getContext().getResources().getDrawable(R.drawable.icon_06_coffee_low)
                        );
                        break;
                    case Const.TARGET_TYPE_MIDDLE:
                        _ViewHolder.getViewTarget().setImageDrawable(
                                _ViewHolder.getContext().getResources().getDrawable(R.drawable.icon_07_coffee_middle)
                        );
                        break;
                    case Const.TARGET_TYPE_HIGHT:
                        _ViewHolder.getViewTarget().setImageDrawable(
                                _ViewHolder.getContext().getResources().getDrawable(R.drawable.icon_08_coffee_high)
                        );
                        break;
                    case Const.TARGET_TYPE_BAN:
                        _ViewHolder.getViewTarget().setImageDrawable(
                                _ViewHolder.getContext().getResources().getDrawable(R.drawable.icon_09_coffee_ban)
                        );
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which ListTargets.update replaces, so the size follows the
        // latest list handed in.
        return mTargets.size();
    }

}
