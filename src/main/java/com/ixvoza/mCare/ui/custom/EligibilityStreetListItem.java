/*
 * Builds one selectable row for a street address in the eligibility flow: a MenuCompositeButton
 * whose title joins street, postal code and municipality, with a square arrow icon. The address is
 * kept in a tag on the button. One shared click handler logs a "next" screen event for the page,
 * then reads the tag back and hands the address to the select listener.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.StreetAddress;

import org.koin.java.KoinJavaComponent;

public class EligibilityStreetListItem {
    private Context context;
    private LayoutInflater inflater;
    private TaskGroup executor;

    private String pageName;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //track list item next press
            KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent(pageName, "next");
            // Accepts either an ItemTag, which is what buildView sets, or a StreetAddress placed
            // directly as the tag.
            if (v.getTag() != null) {
                if (v.getTag() instanceof ItemTag) {
                    ItemTag itemTag = ItemTag.class.cast(v.getTag());
                    if (listener != null) {
                        listener.onSelected(itemTag.item);
                    }
                } else if (v.getTag() instanceof StreetAddress) {
                    listener.onSelected(StreetAddress.class.cast(v.getTag()));
                }
            }
        }
    };

    public interface OnStreetSelectListener<EligibilityFixedAddress> {
        public void onSelected(StreetAddress eligibilityStreetAddress);
    }

    class ItemTag {
        View contentView;
        StreetAddress item;
    }

    /**
     * Replaced on every buildView call, so all rows built by this instance report to the last
     * listener passed.
     */
    private OnStreetSelectListener listener;

    public EligibilityStreetListItem(Context context, LayoutInflater inflater, TaskGroup executor, String pageName) {
        this.inflater = inflater;
        this.executor = executor;
        this.context = context;
        this.pageName = pageName;
    }

    public View buildView(final ViewGroup parent, com.ixvoza.mCare.model.StreetAddress address, OnStreetSelectListener selectListener) {
        listener = selectListener;

        LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.view_eligibility_list_item, parent, false);


        MenuCompositeButton button = (MenuCompositeButton) layout.findViewById(R.id.view_eligibility_list_item_button);

        //street type and description
        String line1 = address.getStreetType() + address.getStreetDesc();
        //postal code - 2 parts
        String line2 = address.getPostalCode() + "-" + address.getPostalCodeExtension();
        //Municipality
        String line3 = address.getMunicipality();

        //Set title
        button.setTitleText(line1 + ", " + line2 + ", " + line3);

        ViewGroup contentContainer = button.getContentContainer();

        //set arrow icon size
        ImageView leftIcon = button.getLeftIconImageView();
        final ViewGroup.LayoutParams params = leftIcon.getLayoutParams();
        // One dimension, in pixels and truncated to int, is used for both width and height, so the
        // arrow icon is square.
        params.height = params.width = (int) context.getResources().getDimension(R.dimen.button_arrow_width);
        leftIcon.setLayoutParams(params);

        //save tag and content
        ItemTag itemTag = new ItemTag();
        itemTag.contentView = contentContainer;
        itemTag.item = address;

        button.setTag(itemTag);

        button.setOnClickListener(clickListener);
        return layout;
    }
}
