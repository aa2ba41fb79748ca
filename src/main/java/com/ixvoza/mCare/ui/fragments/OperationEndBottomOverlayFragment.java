/*
 * Shows the closing bottom sheet of an operation. createContentView reads a description, a
 * subdescription and a list of action buttons from the arguments, hides each text that is empty,
 * and appends one button for each main or secondary entry. Each button carries its action string
 * as its tag. A tap dismisses the sheet, then follows that action as a link unless it is the
 * go-back or close action. The title comes from the same arguments.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.ArrayList;

public abstract class OperationEndBottomOverlayFragment extends BottomOverlayFragment
{
    protected LinearLayout contentLayout;
    protected String description;
    protected String subdescription;
    protected ArrayList<ActionButton> buttons;

    /**
     * The sheet is dismissed before any navigation, and a null tag only dismisses; the go-back and
     * close checks ignore case.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String action = (String) v.getTag();
            dismissAllowingStateLoss();
            if (action != null && !action.equalsIgnoreCase(ActionButton.ACTION_GO_BACK) && !action.equalsIgnoreCase(ActionButton.ACTION_CLOSE))
            {
                // The hosting activity must be an ActivityBase for this cast to succeed.
                Link.fromUrl(action).navigate((ActivityBase) requireActivity());
            }
        }
    };

    @Override
    public String getTitle()
    {
        // Returns null when the arguments have no "title" key.
        Bundle args = getArguments();
        return args.getString("title");
    }

    @Override
    @NonNull
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args == null)
        {
            throw new IllegalArgumentException("Missing fragment arguments");
        }

        description = args.getString("description", null);
        subdescription = args.getString("subdescription", null);
        // When the list is missing or empty, no buttons are added and only the texts are shown.
        buttons = args.getParcelableArrayList("buttons");

        contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_overlay_end, container, false);

        MCareTextView descriptionView = (MCareTextView) contentLayout.findViewById(R.id.fragment_bottom_overlay_description);
        MCareTextView subdescriptionView = (MCareTextView) contentLayout.findViewById(R.id.fragment_bottom_overlay_subdescription);

        if (!StringUtils.isNullOrEmpty(description))
        {
            descriptionView.setText(description);
        } else
        {
            descriptionView.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(subdescription))
        {
            subdescriptionView.setText(subdescription);
        } else
        {
            subdescriptionView.setVisibility(View.GONE);
        }

        if (buttons != null && buttons.size() > 0)
        {
            // Now dynamically build our button list.
            for (int listButtonIndex = 0; listButtonIndex < buttons.size(); listButtonIndex++)
            {
                ActionButton button = buttons.get(listButtonIndex);
                // Buttons keep their list order and are appended after the description views; main
                // entries get the red layout, secondary ones the dark grey layout, and any other
                // type is skipped.
                if (ActionButton.ButtonType.main.equals(button.getType()))
                {
                    FrameLayout buttonFrame = (FrameLayout) inflater.inflate(R.layout.view_red_button, null);
                    MCareButton butt = (MCareButton) buttonFrame.findViewById(R.id.view_button);
                    // The label must be non-null, because toString is called on it.
                    butt.setText(button.getLabel().toString());
                    butt.setTag(button.getAction());
                    butt.setOnClickListener(buttonClickListener);
                    contentLayout.addView(buttonFrame);
                } else if (ActionButton.ButtonType.secondary.equals(button.getType()))
                {
                    FrameLayout buttonFrame = (FrameLayout) inflater.inflate(R.layout.view_solid_darker_grey_button, null);
                    MCareButton butt = (MCareButton) buttonFrame.findViewById(R.id.view_button);
                    butt.setText(button.getLabel().toString());
                    butt.setTag(button.getAction());
                    butt.setOnClickListener(buttonClickListener);
                    contentLayout.addView(buttonFrame);
                }
            }
        }
        return contentLayout;
    }
}
