/*
 * Builds one selectable row for an apartment in the eligibility flow: a MenuCompositeButton titled
 * with the apartment's display name and a square arrow icon. The apartment is stored in a tag on
 * the button. One shared click handler logs a "next" screen event for the page, reads the tag back
 * and passes the apartment to the select listener.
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
import com.ixvoza.mCare.model.EligibilityApartmentLegacy;

import org.koin.java.KoinJavaComponent;

public class EligibilityFloorListItem {
    private Context context;
    private LayoutInflater inflater;
    protected AnalyticsTracker analytics;
    private String pageName;
    /**
     * Shared by every row this instance builds. Each buildView call replaces it, so clicks on
     * earlier rows go to the most recently passed listener.
     */
    private OnFloorSelectListener listener;

    public interface OnFloorSelectListener {
        public void onSelected(EligibilityApartmentLegacy eligibilityApartment);
    }

    /**
     * Set as the button's tag so the shared click handler can tell which apartment a row holds.
     */
    class ItemTag {
        View contentView;
        EligibilityApartmentLegacy item;
    }

    public EligibilityFloorListItem(Context context, LayoutInflater inflater, String pageName) {
        this.analytics = KoinJavaComponent.get(AnalyticsTracker.class);
        this.inflater = inflater;
        this.context = context;
        this.pageName = pageName;
    }

    public View buildView(final ViewGroup parent, com.ixvoza.mCare.model.EligibilityApartmentLegacy apartment, OnFloorSelectListener selectListener) {
        listener = selectListener;

        //load layout from resources
        LinearLayout layout = (LinearLayout) this.inflater.inflate(R.layout.view_eligibility_list_item, parent, false);

        MenuCompositeButton button = (MenuCompositeButton) layout.findViewById(R.id.view_eligibility_list_item_button);

        //set view title
        button.setTitleText(apartment.getDisplayName());

        ViewGroup contentContainer = button.getContentContainer();

        //set arrow icon size
        ImageView leftIcon = button.getLeftIconImageView();
        final ViewGroup.LayoutParams params = leftIcon.getLayoutParams();
        // Width and height get the same dimension, converted to pixels and truncated to int, which
        // makes the icon square.
        params.height = params.width = (int) this.context.getResources().getDimension(R.dimen.button_arrow_width);
        leftIcon.setLayoutParams(params);

        //save tag
        ItemTag itemTag = new ItemTag();
        itemTag.contentView = contentContainer;
        itemTag.item = apartment;

        button.setTag(itemTag);

        button.setOnClickListener(clickListener);
        return layout;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The event is logged on every click, even when the tag is missing and no selection is
            // reported.
            analytics.trackScreenEvent(pageName, "next");
            if (v.getTag() != null && v.getTag() instanceof ItemTag) {
                ItemTag itemTag = ItemTag.class.cast(v.getTag());
                if (listener != null) {
                    listener.onSelected(itemTag.item);
                }
            }
        }
    };

}
