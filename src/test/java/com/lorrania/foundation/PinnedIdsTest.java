package com.lorrania.foundation;

import android.app.Application;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ixvoza.mbe.sdk.LayoutRes2;
import com.lorrania.foundation.ui.loading.MVA10LoadingCustomView;
import com.lorvolix.mva10.foundation.StyleIds;
import com.lorvolix.mva10.framework.tray.TrayColors;
import com.lorvolix.mva10.framework.tray.TrayDrawables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The numbers that the code holds for resources (res/values/ids_public.xml) name those resources in the
 * packaged table, and a view styled through them takes their values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedIdsTest {

    @Test
    public void literalIdsResolveToTheirResources() {
        Application context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        Object[][] pins = {
                {TrayColors.firstColor, "color/tray_accent"},
                {TrayColors.secondColor, "color/tray_default"},
                {TrayColors.thirdColor, "color/tray_highlight"},
                {TrayDrawables.firstDrawable, "drawable/tray_active_background"},
                {TrayDrawables.secondDrawable, "drawable/tray_default_background"},
                {TrayDrawables.thirdDrawable, "drawable/tray_selected_background"},
                {ViewIds.titleFont, "font/foundation_step_title"},
                {ViewIds.defaultLabelFont, "font/foundation_step_label"},
                {ViewIds.activeLabelFont, "font/foundation_step_label_active"},
                {StringIds.stringResId, "style/Foundation.LoadingTitle"},
                {StyleIds.secondaryStyle, "style/Foundation.SpinnerOverlay"},
                {LayoutRes2.notificationLayout, "layout/mbe_notification"},
        };
        for (Object[] pin : pins) {
            int id = (Integer) pin[0];
            assertEquals(pin[1], resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
        }
        assertEquals(context.getColor(R.color.tray_highlight), context.getColor(TrayColors.highlightColor));
        assertNotNull(ResourcesCompat.getFont(context, ViewIds.activeLabelFont));

        // The loading view's title takes its default appearance from StringIds.stringResId.
        MVA10LoadingCustomView loading = new MVA10LoadingCustomView(context, null);
        TextView title = loading.findViewById(R.id.loadingTitle);
        TypedValue size = new TypedValue();
        context.getTheme().obtainStyledAttributes(StringIds.stringResId, new int[] {android.R.attr.textSize})
                .getValue(0, size);
        assertEquals(size.getDimension(resources.getDisplayMetrics()), title.getTextSize(), 0.01f);
    }
}
