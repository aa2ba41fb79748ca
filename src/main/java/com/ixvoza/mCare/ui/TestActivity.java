/*
 * Builds a screen for exercising custom views: it inflates activity_test, styles the status bar
 * and window background depending on API level, then finds views held by the parallax recycler and
 * sets them up. It attaches toast-and-log click handlers, shows one text both raw and with escaped
 * line breaks, applies shadow drawables to four edit texts, inserts divider and text rows, and
 * fills counter data and pager settings. All setup runs in onCreate, in order. Of the BaseCaller
 * callbacks, only getPageName returns something; the others have empty bodies.
 */
package com.ixvoza.mCare.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.utils.views.ShadowHelper;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.ui.base.BaseActivity;
import com.ixvoza.mCare.ui.base.BaseCaller;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.base.MCareViewPager;
import com.ixvoza.mCare.ui.custom.FixedServiceEntryInfoLinearLayout;
import com.ixvoza.mCare.ui.custom.HomeCountersView;
import com.ixvoza.mCare.ui.custom.ParallaxRecyclerScrollView;
import com.ixvoza.mCare.ui.drawables.BoxShadowDarkGreyDrawable;
import com.ixvoza.mCare.ui.drawables.BoxShadowWhiteDrawable;
import com.ixvoza.mCare.ui.drawables.EditTextInnerShadowDrawable;
import com.ixvoza.mCare.ui.rows.DividerRowEntry;
import com.ixvoza.mCare.ui.rows.TextRow;

import java.util.LinkedList;
import java.util.List;

public final class TestActivity extends BaseActivity implements BaseCaller {

    /**
     * Assigned in onCreate right after the layout is inflated. Every later view lookup goes
     * through its findUnrecyclableViewById rather than the activity's findViewById.
     */
    ParallaxRecyclerScrollView parallaxRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        // Gated on M (API 23). The translucent-status flag has to be cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or the window does not paint the color passed
        // to setStatusBarColor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.PALETTE_Vodafone_Neutral_White));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawableResource(R.drawable.background_drawable);
        }

        // Must come after setContentView. Before that the lookup returns null, and the first
        // findUnrecyclableViewById call below would throw a NullPointerException.
        parallaxRecycler = (ParallaxRecyclerScrollView) findViewById(R.id.activity_test_parallax_recycler_view);

        // Each lookup is cast straight to the expected view class, so a layout whose view has a
        // different type fails here with a ClassCastException.
        MCareButton button = (MCareButton) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestActivity.this, "button clicked", Toast.LENGTH_SHORT).show();
                AppLogger.log(AppLogger.LogCategory.UI, "Button clicked");
            }
        });

        MCareTextView textView1 = (MCareTextView) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_text_view_1);
        MCareTextView textView2 = (MCareTextView) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_text_view_2);


        // Turning off single-line mode lets the real newlines in text2 break the text onto several
        // lines instead of being kept on one.
        textView1.setSingleLine(false);
        textView2.setSingleLine(false);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TestActivity.this, "button clicked", Toast.LENGTH_SHORT).show();
                AppLogger.log(AppLogger.LogCategory.UI, "Button clicked");
            }
        });

        // getText must return non-null here, or replaceAll throws. The Java literal "\\\\n" is the
        // regex \\n, which matches a backslash followed by n, and each match becomes a real
        // newline. For example, the five characters a, \, n, b, c become a, newline, b, c.
        // textView1 gets the unchanged text so both forms appear side by side.
        String text = ActiveHomeHolder.getInstance().getText("texts.screen.signup.error.message");
        String text2 = text.replaceAll("\\\\n", "\n");

        textView1.setText(text);
        textView2.setText(text2);

        FixedServiceEntryInfoLinearLayout fixedEntry = (FixedServiceEntryInfoLinearLayout) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_fixed_entry);

        MCareEditText edt1 = (MCareEditText) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_shadow1);
        MCareEditText edt2 = (MCareEditText) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_shadow2);
        MCareEditText edt3 = (MCareEditText) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_shadow3);
        MCareEditText edt4 = (MCareEditText) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_shadow4);

        // The first two fields get box shadows in white and dark grey. The last two each get their
        // own EditTextInnerShadowDrawable instance rather than sharing one.
        ShadowHelper.applyShadow(edt1, new BoxShadowWhiteDrawable(this));
        ShadowHelper.applyShadow(edt2, new BoxShadowDarkGreyDrawable(this));

        ShadowHelper.applyShadow(edt3, new EditTextInnerShadowDrawable(this));
        ShadowHelper.applyShadow(edt4, new EditTextInnerShadowDrawable(this));

        // Three divider-and-text pairs are added with the two-argument form, each pair using the
        // same second argument (1, 3, then 8). Five more pairs follow with the one-argument form,
        // and in every pair the divider is added before the text row.
        parallaxRecycler.addRow(new DividerRowEntry(), 1);
        parallaxRecycler.addRow(new TextRow("Test"), 1);

        parallaxRecycler.addRow(new DividerRowEntry(), 3);
        parallaxRecycler.addRow(new TextRow("Test"), 3);

        parallaxRecycler.addRow(new DividerRowEntry(), 8);
        parallaxRecycler.addRow(new TextRow("Test"), 8);

        parallaxRecycler.addRow(new DividerRowEntry());
        parallaxRecycler.addRow(new TextRow("Test"));

        parallaxRecycler.addRow(new DividerRowEntry());
        parallaxRecycler.addRow(new TextRow("Test"));

        parallaxRecycler.addRow(new DividerRowEntry());
        parallaxRecycler.addRow(new TextRow("Test"));

        parallaxRecycler.addRow(new DividerRowEntry());
        parallaxRecycler.addRow(new TextRow("Test"));

        parallaxRecycler.addRow(new DividerRowEntry());
        parallaxRecycler.addRow(new TextRow("Test"));

        // Puts the threshold into the shared configuration as the string "90", not a number,
        // before the counter view is found and the counters are built.
        ActiveHomeHolder.getConfiguration().put("USAGE_ALERT_TRIGGER_THRESHOLD_PERCENTAGE", "90");

        HomeCountersView view = (HomeCountersView) parallaxRecycler.findUnrecyclableViewById(R.id.activity_test_counters);

        // counter1 is 99 out of a 0–100 range shown with two decimal places. counter4 below is 79
        // of 0–300 with no decimals and a null upper label. counter5 is 19 of 0–200, and counter6
        // is 99 of 0–300.
        HomeCountersView.CounterInfo counter1 = new HomeCountersView.CounterInfo();
        counter1.setCurrentValue(99.0F);
        counter1.setMinValue(0.0F);
        counter1.setCounterImageId(R.drawable.btn_circ_orb_phone_white);
        counter1.setMaxValue(100.0F);
        counter1.setUpperLabelText("upperLabel");
        counter1.setLowerLabelText("lowerLabel");
        counter1.setCounterButtonText("buttonText");
        counter1.setDecimalPlaces(2);

        HomeCountersView.CounterInfo counter4 = new HomeCountersView.CounterInfo();
        counter4.setCurrentValue(79.0F);
        counter4.setMinValue(0.0F);
        counter4.setMaxValue(300.0F);
        counter4.setCounterImageId(R.drawable.btn_circ_orb_signal_white);
        counter4.setUpperLabelText(null);
        counter4.setLowerLabelText("of 100 SMS");
        counter4.setCounterButtonText("buttonText");
        counter4.setDecimalPlaces(0);

        HomeCountersView.CounterInfo counter5 = new HomeCountersView.CounterInfo();
        counter5.setCurrentValue(19.0F);
        counter5.setMinValue(0.0F);
        counter5.setMaxValue(200.0F);
        counter5.setCounterImageId(R.drawable.btn_circ_orb_sms_white);
        counter5.setUpperLabelText("upperLabel");
        counter5.setLowerLabelText("lowerLabel");
        counter5.setCounterButtonText("buttonText");
        counter5.setDecimalPlaces(2);

        HomeCountersView.CounterInfo counter6 = new HomeCountersView.CounterInfo();
        counter6.setCurrentValue(99.0F);
        counter6.setMinValue(0.0F);
        counter6.setMaxValue(300.0F);
        counter6.setCounterImageId(R.drawable.btn_circ_orb_phone_white);
        counter6.setUpperLabelText("upperLabel");
        counter6.setLowerLabelText("lowerLabel");
        counter6.setCounterButtonText("buttonText");
        counter6.setDecimalPlaces(2);


        // The list order is counter4, counter1, counter5, counter6, which differs from the order
        // the counters were created.
        List<HomeCountersView.CounterInfo> list = new LinkedList<>();
        list.add(counter4);
        list.add(counter1);
        list.add(counter5);
        list.add(counter6);


        MCareViewPager pager = (MCareViewPager) parallaxRecycler.findUnrecyclableViewById(R.id.test_pager);
        pager.setOffscreenPageLimit(1);

    }

    @Override
    public String getPageName() {
        // Returns "TestActivity", the simple class name, so renaming the class changes the page
        // name.
        return TestActivity.class.getSimpleName();
    }

    /**
     * These callbacks have empty bodies, so reset, message, loading, back and refresh requests
     * change nothing on this screen.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void showMessage(String title, String message, String buttonText) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onRefresh() {

    }
}
