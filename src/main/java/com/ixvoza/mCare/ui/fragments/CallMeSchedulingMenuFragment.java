/*
 * Lets the user pick a day and a time slot for a callback and submits the choice through
 * CallMeViewModel. onCreate reads the call context, msisdn, dates and optional tracking data from
 * the arguments, closes the fragment when any required value is missing, then configures the view
 * model and observes its four events: loader start, success overlay, error dialog and call-now
 * confirmation. inflateFooter builds the two pickers from the view model's dates, and each new
 * date selection reloads the time picker with that day's slots. inflateFooter reads viewModel, so
 * it depends on onCreate having configured it.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureReplacer;
import com.ixvoza.mCare.model.DayTimestamps;
import com.ixvoza.mCare.model.TextValuePair;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.picker.DatePicker;
import com.ixvoza.mCare.ui.custom.picker.MCarePickerRecyclerView;
import com.ixvoza.mCare.ui.custom.picker.PickerController;
import com.ixvoza.mCare.ui.custom.picker.TextPicker;
import com.ixvoza.mCare.ui.helpers.CallMeContext;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.models.CallMeViewModel;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Footer menu screen for scheduling a callback; the pickers, buttons and title live in a
 * RecyclerScrollView inflated into the container supplied by the base class.
 */
public class CallMeSchedulingMenuFragment extends AbstractMenuFragment {

    private CallMeViewModel viewModel;

    protected RecyclerScrollView scrollView;
    protected MCareTextView titleView;
    protected Button primaryButton;
    protected Button secondaryButton;

    private DatePicker datePicker;
    private TextPicker timePicker;

    /** The screen name and replacers that are tracked, read from the arguments. */
    private String omnitureScreen;
    private ArrayList<OmnitureReplacer> omnitureReplacers;

    /**
     * Stores the three required values under the keys onCreate reads back. It does not set the
     * omnitureTrackScreen or omnitureTrackReplacers keys, so without them omnitureScreen stays
     * null and trackResult sends nothing.
     */
    public static CallMeSchedulingMenuFragment newInstance(CallMeContext callContext, String msisdn, ArrayList<DayTimestamps> dates) {
        CallMeSchedulingMenuFragment fragment = new CallMeSchedulingMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable("argcallcontext", callContext);
        args.putString("argmsisdn", msisdn);
        args.putSerializable("argschedulerdates", dates);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return CallMeSchedulingMenuFragment.class.getSimpleName();
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation and uses only the tracking fields read in onCreate; it also stores
        // the list in trackingData.
        trackScreen();
        scrollView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_call_me_scheduling, container, true);
        scrollView.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        MCarePickerRecyclerView datePickerRV = (MCarePickerRecyclerView) scrollView.findViewByRowViewId(R.id.fragment_menu_call_me_scheduling_date_picker_rv);
        MCarePickerRecyclerView timePickerRV = (MCarePickerRecyclerView) scrollView.findViewByRowViewId(R.id.fragment_menu_call_me_scheduling_time_picker_rv);

        // The time picker is created first so the date picker's listener can refill it; it starts
        // with the first day's slots, and onCreate already closed the fragment when the date list
        // was empty.
        timePicker = new TextPicker(timePickerRV, viewModel.getSelectedDates().get(0).getTimestamps(), new PickerController.PickerStateListener() {
            @Override
            public void onStateChanged(PickerController.PickerStateListener.PickerState state) {
                // States other than UPDATING mean the selection settled; here that only logs the
                // slot position.
                if(!PickerController.PickerStateListener.PickerState.UPDATING.equals(state)) {
                    if (datePicker != null) {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "TimePicker Select " + timePicker.getSelectedPosition());
                    }
                }
            }
        });

        datePicker = new DatePicker(datePickerRV, viewModel.getSelectedDates(), new PickerController.PickerStateListener() {
            @Override
            public void onStateChanged(PickerController.PickerStateListener.PickerState state) {
                if(!PickerController.PickerStateListener.PickerState.UPDATING.equals(state)) {
                    // The listener is passed into the DatePicker constructor, so if that
                    // constructor reports a state, the field is still null and this guard skips
                    // it.
                    if (datePicker != null) {
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "DatePicker Select " + datePicker.getSelectedPosition());
                        // The date position indexes the same list the DatePicker was built from,
                        // so selecting position 2 loads day 2's slots into the time picker.
                        timePicker.updateItems(viewModel.getSelectedDates().get(datePicker.getSelectedPosition()).getTimestamps());
                    }
                }
            }
        });

        titleView = (MCareTextView) scrollView.findViewByRowViewId(R.id.fragment_menu_call_me_scheduling_title);

        primaryButton = (Button) scrollView.findViewByRowViewId(R.id.fragment_menu_call_me_scheduling_button_primary);
        primaryButton.setOnClickListener(primaryClickListener);
        primaryButton.setText(getText("texts.screen.callme.scheduling.execute.button"));

        secondaryButton = (Button) scrollView.findViewByRowViewId(R.id.fragment_menu_call_me_scheduling_button_secondary);
        secondaryButton.setOnClickListener(secondaryClickListener);
        secondaryButton.setText(getText("texts.screen.callme.scheduling.back.button"));

        titleView.setText(getText("texts.screen.callme.scheduling.title"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Bundle keys here must match newInstance; the two tracking keys are optional and only
        // affect trackScreen and trackResult.
        super.onCreate(savedInstanceState);

        ArrayList<DayTimestamps> dates = null;
        CallMeContext callContext = null;
        String msisdn = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            callContext = arguments.getParcelable("argcallcontext");
            dates = (ArrayList<DayTimestamps>) arguments.getSerializable("argschedulerdates");
            msisdn = arguments.getString("argmsisdn");
            omnitureScreen = arguments.getString("omnitureTrackScreen");
            omnitureReplacers = arguments.getParcelableArrayList("omnitureTrackReplacers");
        }

        // Closing and returning here leaves viewModel null and registers no observers, so nothing
        // below runs for invalid arguments.
        if (ListUtils.isEmpty(dates) || callContext == null || msisdn == null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "The provided data is not valid for this fragment! Closing fragment...");
            closeFragment();
            return;
        }

        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change; configure is called again with the fresh arguments each time.
        viewModel = new ViewModelProvider(this).get(CallMeViewModel.class);
        viewModel.configure(callContext, dates, msisdn);

        // The loader shown here is hidden only by the result observer below.
        viewModel.getRequestingEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object object) {
                showLoader();
            }
        });

        // A non-null pair is the day and slot that were booked; it feeds both the success tracking
        // and the overlay text, which shows the day's dateToString value and the slot's text.
        viewModel.getSelectionEvent().observe(this, new Observer<Pair<DayTimestamps, TextValuePair>>() {
            @Override
            public void onChanged(@Nullable Pair<DayTimestamps, TextValuePair> item) {
                if(item != null) {
                    trackResult(true, item);

                    CallMeSchedulingSuccessOverlayFragment fragment
                            = CallMeSchedulingSuccessOverlayFragment.newInstance(
                                item.first.dateToString(), item.second.getText());
                    ((ActivityBase) getActivity()).attachFragment(overlayFlipper, fragment, null, 0, 0, false);
                }
            }
        });

        // The loader is hidden even when the result is null; a non-null result is tracked as an
        // error with its selection, and the dialog pops this fragment when closed.
        viewModel.getResultEvent().observe(this, new Observer<CallMeViewModel.CallMeResult>() {
            @Override
            public void onChanged(@Nullable CallMeViewModel.CallMeResult result) {
                hideLoading();
                if (result != null) {
                    trackResult(false, result.getSelection());
                    UiMessageHelper.showErrorDialogWithDefaultBackground(
                            (ActivityBase) getActivity(), result.getTitle(), result.getMessage(), null,
                            result.getSubtitle(), OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT,
                            SubscriptionControllerImpl.class, null);
                }
            }
        });

        // Asks the user to confirm before a pending request goes on. The negative button carries
        // the confirm text and calls resumeRequest; the positive button carries the cancel text
        // and gets no listener here, so the request is left paused.
        viewModel.getCallMeNowEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                new MCareDialog.MCareDialogBuilder(getActivity())
                        .setScreenName(getScreenName())
                        .setTitle(getText("texts.callme.confirmation.dialog.title"))
                        .setMessage(getText("texts.callme.confirmation.dialog.message"))
                        .setCancelable(true)
                        .setNegativeButton(
                                getText("texts.inapp.confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        viewModel.resumeRequest(CallMeSchedulingMenuFragment.this);
                                    }
                                }
                        )
                        .setPositiveButton(
                                getText("texts.inapp.cancel")
                        )
                        .create()
                        .show();
            }
        });
    }

    /**
     * Turns the two picker positions into a day and a slot, stopping with an error log if either
     * entry is null. The slot index is read from the selected day's own list, which matches the
     * time picker because the date listener refills it on each date change.
     */
    private final View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DayTimestamps selectedDate = viewModel.getSelectedDates().get(datePicker.getSelectedPosition());
            if (selectedDate == null) {
                AppLogger.logError(AppLogger.LogCategory.MCARE, "The selected date is null!");
                return;
            }
            TextValuePair selectedTime = selectedDate.getTimestamps().get(timePicker.getSelectedPosition());
            if(selectedTime == null) {
                AppLogger.logError(AppLogger.LogCategory.MCARE, "The selected time is null!");
                return;
            }
            viewModel.scheduleCall(CallMeSchedulingMenuFragment.this, selectedDate, selectedTime);
        }
    };

    /**
     * The back button behaves like the system back action rather than closing the fragment
     * directly.
     */
    private final View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Sends nothing when omnitureScreen is null or empty. Otherwise, with omnitureScreen "S" and
     * result false, the track state is "S - error", the argument replacers follow, and a replacer
     * for the datetime placeholder carries the day's dateToString value, a space and the slot
     * text.
     */
    private void trackResult(boolean result, Pair<DayTimestamps, TextValuePair> item) {
        String callmeTrackReplacer = item.first.dateToString() + " " + item.second.getText();

        List replacers = new ArrayList<>();
        if (!TextUtils.isEmpty(omnitureScreen)) {
            String trackState =  omnitureScreen + (result ? " - success" : " - error");
            replacers.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, trackState));
            if (!ListUtils.isEmpty(omnitureReplacers)) {
                replacers.addAll(omnitureReplacers);
            }
            // The concatenation above always includes a space, so this check passes whenever the
            // method gets this far.
            if (!TextUtils.isEmpty(callmeTrackReplacer)) {
                // Placeholder and its value are separated by a section sign
                final String callmeReplacer = "<datetime>\u00a7" + callmeTrackReplacer;
                replacers.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, callmeReplacer));
            }
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), replacers);
        }
    }

    /**
     * Unlike trackResult, this checks only for null, so an empty screen name is still sent; with
     * no screen name, an empty list is stored and sent.
     */
    private void trackScreen() {
        List replacers = new ArrayList<>();

        if (this.omnitureScreen != null) {
            replacers.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, this.omnitureScreen));
            if (!ListUtils.isEmpty(this.omnitureReplacers)) {
                replacers.addAll(this.omnitureReplacers);
            }
        }

        this.trackingData = replacers;
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), replacers);
    }
}
