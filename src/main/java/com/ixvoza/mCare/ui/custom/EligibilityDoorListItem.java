/*
 * Builds one clickable list row per address door, titled with the door description, and reports a
 * tap with the tapped door. All rows share one click handler, which first records an analytics
 * screen event under the name given at construction. It then reads the door back from the button's
 * tag. The listener is a single field that each createView call overwrites, so every row of one
 * instance reports to the listener passed last.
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
import com.ixvoza.mCare.model.Address2;

import org.koin.java.KoinJavaComponent;

public class EligibilityDoorListItem {

    private Context context;
    private LayoutInflater inflater;
    private OnDoorClickListener listener;
    private String eventName;

    public EligibilityDoorListItem(Context context, LayoutInflater inflater, String eventName) {
        this.inflater = inflater;
        this.context = context;
        this.eventName = eventName;
    }

    public View createView(ViewGroup parent, Address2 door, OnDoorClickListener listener) {

        this.listener = listener;

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_eligibility_list_item, parent, false);

        MenuCompositeButton button = (MenuCompositeButton) view.findViewById(R.id.view_eligibility_list_item_button);
        button.setTitleText(door.getDoorDescription());
        final ViewGroup cardContent = button.getContentContainer();
        final ImageView imageView = button.getLeftIconImageView();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width and height both take the same dimension, so the left icon is square; the int cast
        // truncates the float pixel value.
        layoutParams.width = layoutParams.height = (int) context.getResources().getDimension(R.dimen.button_arrow_width);
        imageView.setLayoutParams(layoutParams);

        ItemHolder cardData = new ItemHolder();
        cardData.contentContainer = cardContent;
        cardData.door = door;

        // The shared handler uses this tag to find which door a button stands for.
        button.setTag(cardData);

        button.setOnClickListener(clickListener);

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The event is tracked before the tag check, so it is recorded even for a tap that is
            // then ignored.
            KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent(eventName, "next");

            if (v.getTag() == null || !(v.getTag() instanceof ItemHolder)) {
                return;
            }

            ItemHolder cardData = ItemHolder.class.cast(v.getTag());
            if (listener != null) {
                listener.onDoorClick(cardData.door);
            }
        }
    };

    class ItemHolder {
        View contentContainer;
        Address2 door;
    }

    public interface OnDoorClickListener {
        void onDoorClick(Address2 door);
    }
}
