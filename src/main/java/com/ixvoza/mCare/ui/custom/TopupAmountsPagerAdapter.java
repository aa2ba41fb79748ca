package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PagerAdapter} for amounts of TOP UP configurations.
 */
public class TopupAmountsPagerAdapter extends PagerAdapter {

    /**
     * A listener object for clicks on amounts.
     */
    public interface OnAmountSelectedListener {
        /**
         * Fired when an amount is clicked on.
         *
         * @param position the position of the amount in the {@link #amounts} member
         */
        void onAmountSelected(int position);
    }

    /**
     * The {@link OnAmountSelectedListener} object.
     */
    private final OnAmountSelectedListener listener;
    /**
     * The amounts to display.
     */
    List<Integer> amounts = new ArrayList<>();
    /**
     * A context for inflation.
     */
    final Context context;

    /**
     * Constructs a new {@link PagerAdapter}.
     *
     * @param context   the parent context
     * @param amounts   the full list of available amounts
     * @param listener  the {@link OnAmountSelectedListener} to assign
     */
    public TopupAmountsPagerAdapter(Context context, List<Integer> amounts, OnAmountSelectedListener listener) {
        // The caller's list is kept by reference, not copied, so later changes to it change what
        // getCount and getAmount return.
        this.context = context;
        this.amounts = amounts;
        this.listener = listener;
    }

    /**
     * Fetches a single amount to use in the pager.
     *
     * @param position  the amount position
     * @return
     * The amount at the given position if {@link #amounts} is present <br>
     * <b>null</b> in the contrary case
     */
    public Integer getAmount(int position) {
        // Returns null only when the list is null; a position outside the list still throws from
        // List.get.
        return amounts != null ? amounts.get(position) : null;
    }

    /**
     * Removes a view from a pager.
     *
     * @param container the {@link ViewGroup}
     * @param position  ignored
     * @param object    the {@link View} to remove
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned for this page, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    /**
     * Counts the available amounts.
     *
     * @return
     * The item count if {@link #amounts} is present <br>
     * The value of <b>0</b> in the contrary case
     */
    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a failure.
        return amounts != null ? amounts.size() : 0;
    }

    /**
     * Instantiates a new view and adds it to the pager.
     *
     * @param container the {@link ViewGroup}
     * @param position  the position of the newly instantiated item
     * @return
     * The newly instantiated {@link View} (pager item)
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mva10_topup_amount_pager_item, container, false);
        MCareTextView amountTextView = view.findViewById(R.id.topup_amount_pager_item);
        // Null here means the list is null, so the text view keeps its layout text.
        Integer amount = getAmount(position);

        if (amount != null) {
            // The flag is true only when the amount is not a multiple of 100: 1050 % 100 = 50
            // gives true, 1000 gives false. In Java a negative amount gives a remainder of zero or
            // less, so the flag is false for it.
            amountTextView.setText(StringUtils.formatAmount(amount, (amount % 100) > 0));
        }
        view.setTag(position);

        // The position is captured when the page is created, so the listener receives that index
        // even if the list changes later.
        amountTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onAmountSelected(position);
                }
            }
        });

        container.addView(view);

        return view;
    }

    /**
     * Checks if a {@link View} is a valid pager item.
     *
     * @param view   the pager item
     * @param object the object the value of which is checked
     * @return
     * <b>true</b> if the object is a pager item <br>
     * <b>false</b> if the object is not a pager item
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so identity comparison is
        // enough.
        return view == object;
    }
}
