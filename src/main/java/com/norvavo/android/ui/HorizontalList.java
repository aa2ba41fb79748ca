/*
 * Horizontal scroll strip that builds one row of views from a HorizontalListAdapter, and shows a
 * placeholder attachment icon in the layout editor.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavo.android.R;

@SuppressWarnings({"UnusedDeclaration"})
public class HorizontalList extends HorizontalScrollView {

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.applause_add_attachment);

            addView(imageView);
        }
    }

    public HorizontalList(Context context) {
        super(context);
    }

    public void setAdapter(HorizontalListAdapter adapter) {
        // Clearing first matters because HorizontalScrollView accepts only one direct child and
        // populate adds a new row on each call.
        removeAllViews();
        populate(adapter);
    }

    public void populate(HorizontalListAdapter adapter) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < adapter.getCount(); i++) {
            // Views are requested with no convertView and no parent, so the adapter must create
            // fresh ones.
            View view = adapter.getView(i, null, null);
            // Each item is made clickable regardless of the adapter's own settings.
            view.setClickable(true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layout.addView(view, params);
        }

        // The row takes the scroll view's own layout params.
        addView(layout, getLayoutParams());
    }

}
