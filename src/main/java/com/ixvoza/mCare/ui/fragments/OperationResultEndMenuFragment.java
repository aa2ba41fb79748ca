/*
 * Builds a result screen from the ScreenContent in the "operationResultExtra" argument. It
 * inflates the result layout into the content container and fills the icon, title, message and
 * details. It shows at most two action buttons, each tagged with its action string. A button click
 * closes the fragment and then follows that action as a link, unless the action is null, go-back
 * or close.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;

/**
 * Generic fragment that can be used to present a menu with an operation result.
 * The operation result screen content should be specified with the "operationResultExtra" extra.
 */
public class OperationResultEndMenuFragment extends AbstractMenuFragment
{
    /**
     * Looked up with findViewByRowViewId in inflateFooter. They stay null until it runs.
     */
    protected RecyclerScrollView resultLayout;
    protected ImageView imageView;
    protected MCareTextView titleView;
    protected MCareTextView messageView;
    protected MCareTextView detailsView;
    protected MCareButton primaryButton;
    protected MCareButton secondaryButton;

    private ScreenContent operationResult;

    /**
     * Inflates the menu fragment content.
     *
     * @param inflater         The inflater to use.
     * @param contentContainer The container to use.
     * @param savedInstanceState   The bundle to use.
     */
    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView contentContainer, @Nullable Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // Missing arguments and a missing "operationResultExtra" both throw
        // IllegalArgumentException, so this screen cannot open without a ScreenContent.
        if (args == null) throw new IllegalArgumentException("Missing fragment extras");

        operationResult = args.getParcelable("operationResultExtra");
        if (operationResult == null) throw new IllegalArgumentException("No operationResult specified!");

        //inflate the layout
        resultLayout = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_operation_result, contentContainer, true);

        //find the widgets
        imageView = (ImageView) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_image);
        // With attachToRoot true, inflate returns contentContainer itself, so these lookups search
        // that container.
        titleView = (MCareTextView) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_title);
        messageView = (MCareTextView) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_message);
        detailsView = (MCareTextView) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_details);
        primaryButton = (MCareButton) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_button_primary);
        secondaryButton = (MCareButton) resultLayout.findViewByRowViewId(R.id.fragment_menu_operation_result_button_secondary);

        //show the result image
        setErrorIcon(operationResult);

        // Both buttons start hidden. Only a button matched by a labelled main or secondary entry
        // below is shown.
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setOnClickListener(buttonClickListener);
        secondaryButton.setOnClickListener(buttonClickListener);

        //set title message and details
        if (operationResult.getTitle() != null)
        {
            // The resolved title text is preferred, and the raw key is shown when it is empty. A
            // null title leaves the layout's text in place.
            if (!StringUtils.isEmpty(operationResult.getTitle().toString()))
                titleView.setText(operationResult.getTitle().toString());
            else
                titleView.setText(operationResult.getTitle().getKey());
        }
        // Message and details are hidden when null or empty. Otherwise they are set after
        // StringUtils.sanitize.
        if (operationResult.getDescription() == null || StringUtils.isEmpty(operationResult.getDescription().toString()))
        {
            messageView.setVisibility(View.GONE);
        }
        else
        {
            messageView.setText(StringUtils.sanitize(operationResult.getDescription().toString()));
        }
        if (operationResult.getSubDescription() == null || StringUtils.isEmpty(operationResult.getSubDescription().toString()))
        {
            detailsView.setVisibility(View.GONE);
        }
        else
        {
            detailsView.setText(StringUtils.sanitize(operationResult.getSubDescription().toString()));
        }

        //set button(s)
        for (ActionButton actionButton : operationResult.getButtons())
        {
            // A null entry is skipped but still holds a list position. For example, [null, main,
            // secondary] shows only main, because secondary sits at index 2 and ends the loop.
            if (actionButton == null) continue;

            //only 2 buttons are acceptable right now
            if (operationResult.getButtons().indexOf(actionButton) > 1) break;

            // A button with an empty label is skipped and does not become visible.
            if (actionButton.getLabel() == null || StringUtils.isEmpty(actionButton.getLabel().toString())) continue;

            // Types other than main and secondary are ignored. A second main entry within the
            // first two positions overwrites the first.
            if (actionButton.getType() == ActionButton.ButtonType.main)
            {
                primaryButton.setText(actionButton.getLabel().toString());
                primaryButton.setVisibility(View.VISIBLE);
                // The tag carries the action string that buttonClickListener reads on click.
                primaryButton.setTag(actionButton.getAction());
                primaryButton.setBackgroundResource(R.drawable.btn_rect_solid_red);
            }
            else if (actionButton.getType() == ActionButton.ButtonType.secondary)
            {
                secondaryButton.setText(actionButton.getLabel().toString());
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setTag(actionButton.getAction());
                secondaryButton.setBackgroundResource(R.drawable.btn_rect_solid_darker_grey);
            }
        }
    }

    /**
     * Sets the error icon.
     *
     * @param result The operation result that will provide the needed information.
     */
    private void setErrorIcon(ScreenContent result)
    {
        // Every screen type, including unknown ones, gets the same grey exclamation icon.
        switch (result.getScreenType())
        {
            case INFO:
            case WARNING:
            case SUCCESS:
            case ERROR:
            default:
                imageView.setImageResource(R.drawable.ic_exclamation_mark_circular_grey);
        }
    }

    /**
     * Button click listener that dismisses the fragment and follows
     * the action link of the clicked button.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag must be a String or null. The fragment is closed before any navigation, so a
            // null, go-back or close action (compared ignoring case) only closes it.
            String buttonAction = (String) v.getTag();
            closeFragment();

            if (buttonAction == null
                || buttonAction.equalsIgnoreCase(ActionButton.ACTION_GO_BACK)
                || buttonAction.equalsIgnoreCase(ActionButton.ACTION_CLOSE))
                return;

            // Any other action string is parsed as a link URL and navigated from this fragment
            // with no bundle.
            Link link = Link.fromUrl(buttonAction);
            link.navigateFragmentWithBundle(OperationResultEndMenuFragment.this, null);
        }
    };
}
