/*
 * Shows one report item as a thumbnail with an optional overlay, a loading view and a play button.
 * setReportItem hands both image views and a callback to the item's load. When an image arrives
 * the callback hides the loader, puts the bitmap into whichever view's file name matches, then
 * turns on clicks and shows the play button for video items only. A click on the thumbnail or play
 * button passes the item to the Report.Operations given through setReportOperations. The child
 * views are found in onFinishInflate, so that must run before setReportItem or a load callback.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.report.Report;
import com.norvavo.android.report.ReportItem;
import com.norvavo.android.report.VideoReportItem;
import com.norvavo.android.ui.image.ImageLoader;

public class ScreenshotElementView extends LinearLayout implements View.OnClickListener {
    ReportItem reportItem;

    ImageView smallImage;
    ImageView overlayImage;
    View screenshotContainer;
    View loaderView;
    ImageView playButton;

    /**
     * Must be set before a load completes, since clicks are wired up then and call it.
     */
    Report.Operations operations;

    public ScreenshotElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        loadCallback = null;
        super.onDetachedFromWindow();
    }

    ImageLoader.Callback loadCallback = new ImageLoader.Callback() {
        @Override
        public void onImageLoaded(Bitmap bitmap, String localFileName) {
            loaderView.setVisibility(View.GONE);

            // Matching on the file name lets one callback serve both the base image and the
            // overlay; a name that matches neither only hides the loader and turns on clicks.
            if (reportItem.getAttachment().getImageName().equals(localFileName)) {
                smallImage.setImageBitmap(bitmap);
            } else if (localFileName.equals(reportItem.getAttachment().getOverlayName())) {
                overlayImage.setImageBitmap(bitmap);
            }

            // Clicks are enabled only after a load, so tapping before any image arrives does
            // nothing.
            screenshotContainer.setOnClickListener(ScreenshotElementView.this);
            playButton.setOnClickListener(ScreenshotElementView.this);

            playButton.setVisibility(
                    reportItem instanceof VideoReportItem ? View.VISIBLE : View.GONE);
        }
    };

    public void setReportItem(ReportItem item) {
        reportItem = item;
        // The item field is set first because the callback reads it for names and type.
        item.load(smallImage, overlayImage, loadCallback);
    }


    @Override
    public void onClick(View v) {
        // Both the container and the play button land here, so either one opens the same item.
        operations.openItem(reportItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        smallImage = (ImageView) findViewById(R.id.applause_screenshot_small);
        overlayImage = (ImageView) findViewById(R.id.applause_screenshot_overlay);
        screenshotContainer = findViewById(R.id.applause_screenshot_container);
        loaderView = findViewById(R.id.applause_screenshot_loader);
        playButton = (ImageView) findViewById(R.id.applause_video_play_button);
        playButton.setImageLevel(1000);
    }

    public void setReportOperations(Report.Operations ops) {
        operations = ops;
    }
}
