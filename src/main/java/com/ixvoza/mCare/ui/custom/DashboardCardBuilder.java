/*
 * Builds the content view of a dashboard card in one of three sizes from the card's config.
 * createView first copies the config's background colour, background image and font colour into
 * shared fields through applyStyle. It then picks the small, medium or large builder from the size
 * string. Each builder inflates its layout, hides optional parts, tints text through
 * applyTextColor, loads the title icon asynchronously and sets the sanitised title. The style
 * fields therefore hold the values of the most recently built item, and the background getters
 * only have meaning after createView has run.
 */
package com.ixvoza.mCare.ui.custom;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.models.DashboardViewModel;
import com.ixvoza.mCare.utils.StringUtils;

public abstract class DashboardCardBuilder {
    /**
     * Style fields are overwritten by applyStyle on every createView call, so one builder instance
     * holds the style of the last item it built.
     */
    String backgroundColor;
    String backgroundImage;
    String textColor;
    protected CardActionListener callback;

    /**
     * Parses textColor once and applies it to every given view; when textColor is null or empty
     * the views keep their layout colours. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so a bad font colour in the config stops the whole view build.
     */
    void applyTextColor(TextView... views){
        if(!TextUtils.isEmpty(textColor)){
            int color = Color.parseColor(textColor);
            for (TextView view : views) {
                view.setTextColor(color);
            }
        }
    }

    /**
     * Returns the background colour captured by the last createView call, or null before any call.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Style is captured before the size switch so that the getters and applyTextColor see this
     * item's values. Size matching is case-sensitive: only "small", "medium" and "large" build a
     * view, and any other string returns null; a null size throws NullPointerException from the
     * switch.
     */
    public View createView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, String size, final DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader) {
        applyStyle(item);
        switch (size) {
            case "small":
                return createSmallView(inflater, parent, item, clickListener, imageLoader);
            case "medium":
                return createMediumView(inflater, parent, item, clickListener, imageLoader);
            case "large":
                return createLargeView(inflater, parent, item, clickListener, imageLoader);
        }
        return null;
    }

    /**
     * The large layout keeps its progress bar invisible, which still takes up space, and removes
     * the main value, extra labels and action descriptor from layout; only the title and icon get
     * content here.
     */
    View createLargeView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader){
        final Card card = item.config;
        ViewGroup cardView = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_large_content_general, parent, false);
        MCareTextView titleView = (MCareTextView) cardView.findViewById(R.id.dashboard_card_large_title);
        final ImageView titleIcon = (ImageView) cardView.findViewById(R.id.dashboard_card_large_title_icon);

        MCareTextView bigLabel = (MCareTextView) cardView.findViewById(R.id.dashboard_card_large_main_value);
        ProgressBar progressBar = (ProgressBar) cardView.findViewById(R.id.dashboard_card_large_progressbar);
        LinearLayout extraLabelsContainer = (LinearLayout) cardView.findViewById(R.id.dashboard_card_large_extra_labels_container);
        MCareTextView actionDescroptionView = (MCareTextView) cardView.findViewById(R.id.dashboard_card_large_extra_action_descriptor);

        progressBar.setVisibility(View.INVISIBLE);
        bigLabel.setVisibility(View.GONE);
        extraLabelsContainer.setVisibility(View.GONE);
        actionDescroptionView.setVisibility(View.GONE);

        applyTextColor(bigLabel, titleView, actionDescroptionView);

        // Once the loader reports back, the icon shows on success and is removed on failure; with
        // no icon URL it is removed at once.
        if(!TextUtils.isEmpty(card.getIcon())){
            imageLoader.load(card.getIcon()).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onResult(boolean success, MediaCacheEntry item) {
                    titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);

                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        // Null or empty titles set an empty string, so the result does not depend on what the view
        // held before.
        if(!TextUtils.isEmpty(card.getTitle())){
            titleView.setText(StringUtils.sanitize(card.getTitle()));
        } else {
            titleView.setText("");
        }

        return cardView;
    }

    /**
     * The medium layout hides its description, main value and extra info; only the title receives
     * the font colour, and only the title and icon get content.
     */
    View createMediumView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader){
        final Card card = item.config;
        ViewGroup cardView = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_medium_content_general, parent, false);
        MCareTextView titleView = (MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_title);
        final ImageView titleIcon = (ImageView) cardView.findViewById(R.id.dashboard_card_medium_title_icon);

        MCareTextView description = (MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_description);
        MCareTextView bigLabel = (MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_main_value);
        MCareTextView smallLabel = (MCareTextView) cardView.findViewById(R.id.dashboard_card_medium_extra_info);

        bigLabel.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        smallLabel.setVisibility(View.GONE);

        applyTextColor(titleView);

        if(!TextUtils.isEmpty(card.getIcon())){
            imageLoader.load(card.getIcon()).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onResult(boolean success, MediaCacheEntry item) {
                    titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);

                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(card.getTitle())){
            titleView.setText(StringUtils.sanitize(card.getTitle()));
        } else {
            titleView.setText("");
        }

        return cardView;
    }

    /**
     * The small layout keeps its description visible and, unlike the other sizes, fills it from
     * the card's description, using the same empty-to-blank rule as the title.
     */
    View createSmallView(LayoutInflater inflater, ViewGroup parent, DashboardViewModel.DashboardItem item, DashboardCardFragment.CardClickListener clickListener, ImageLoader imageLoader){
        final Card card = item.config;
        ViewGroup cardView = (ViewGroup) inflater.inflate(R.layout.mva10_dashboard_card_small_content_general, parent, false);

        MCareTextView titleView = (MCareTextView) cardView.findViewById(R.id.dashboard_card_small_title);
        final ImageView titleIcon = (ImageView) cardView.findViewById(R.id.dashboard_card_small_title_icon);
        MCareTextView descriptionView = (MCareTextView) cardView.findViewById(R.id.dashboard_card_small_description);

        applyTextColor(titleView, descriptionView);

        if(!TextUtils.isEmpty(card.getIcon())){
            imageLoader.load(card.getIcon()).intoWithCallback(titleIcon, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onResult(boolean success, MediaCacheEntry item) {
                    titleIcon.setVisibility(success ? View.VISIBLE : View.GONE);

                }
            });
        } else {
            titleIcon.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(card.getTitle())){
            titleView.setText(StringUtils.sanitize(card.getTitle()));
        } else {
            titleView.setText("");
        }

        if(!TextUtils.isEmpty(card.getDescription())){
            descriptionView.setText(StringUtils.sanitize(card.getDescription()));
        } else {
            descriptionView.setText("");
        }

        return cardView;
    }

    /**
     * Reads all three style values straight from item.config, so a null config throws
     * NullPointerException here before any view is inflated.
     */
    void applyStyle(DashboardViewModel.DashboardItem item){
        backgroundColor = item.config.getBackgroundColor();
        backgroundImage = item.config.getBackgroundImage();
        textColor = item.config.getFontColor();
    }

    /**
     * Stores the listener in the protected field, where subclasses can read it; the size builders
     * shown here do not call it.
     */
    public void setCallback(CardActionListener callback){
        this.callback = callback;
    }

    /**
     * Callback for card actions, passing an action type code, the text involved and an index.
     */
    public interface CardActionListener{
        void onAction(int actionType, GenericText text, int index);
    }
}
