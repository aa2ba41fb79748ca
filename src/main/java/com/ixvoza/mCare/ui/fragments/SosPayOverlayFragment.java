/*
 * Builds an overlay form where the user enters a national phone number, typed or picked from
 * contacts, and chooses between placing a call and sending an SMS with a message. The continue
 * button validates the fields and asks for confirmation in a dialog. After confirmation it either
 * dials through the activity's external request adapter or submits an SMS request on the default
 * task executor. Each outcome replaces the overlay, inside its parent ViewFlipper, with a success
 * or error screen and sends a tracking state. The view fields are assigned only in createContent,
 * so every listener here depends on that method having run first.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.requests.SosPaySmsRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareRadioButton;
import com.ixvoza.mCare.ui.custom.ExpandableLinearLayout;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.ui.custom.ValidatedRadioGroup;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

public class SosPayOverlayFragment extends AbstractOverlayFragment {
  /**
   * Resolved from the Koin container when the fragment is constructed; its only use is supplying
   * the package name for the app-settings intent.
   */
  private final AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
  /**
   * The view fields stay null until createContent assigns them from the inflated layout.
   */
  protected ValidatedEditText msisdnEditText;
  protected ImageButton msisdnPickerButton;
  protected ValidatedRadioGroup optionsRadioGroup;
  protected MCareRadioButton callRadioButton;
  protected MCareRadioButton smsRadioButton;
  protected ExpandableLinearLayout messageContainer;
  protected ValidatedEditText messageEditText;
  protected MCareButton continueButton;

  protected View.OnClickListener msisdnPickerClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The event is tracked before the picker opens, so it is recorded even when picking fails.
      eventTracker.trackScreenEvent(getScreenName(), "contact picker");
      ((ActivityBase) getActivity()).getExternalRequestAdapter().pickNationalNumber(msisdnPickerCallback);
    }
  };

  /**
   * Receives the picker result code and the chosen number from the activity's external request
   * adapter.
   */
  protected ExternalActivityRequestAdapter.PhoneNumberListener msisdnPickerCallback = new ExternalActivityRequestAdapter.PhoneNumberListener() {
    @Override
    public void onPhoneNumberPicked(int result, String phoneNumber) {
      ((ActivityBase) getActivity()).hideKeyboard();
      // 0: a number was picked, 2: the contacts permission was denied
      if (result == 0) {
        // The text is set first so the cursor can be moved to its end and the picked value
        // validated at once.
        msisdnEditText.setText(phoneNumber);
        msisdnEditText.setSelection(phoneNumber.length());
        msisdnEditText.clearFocus();
        msisdnEditText.validateAndUpdateState();
      } else if (result == 2) {
        // The dialog cannot be cancelled, so the user must press one of its two buttons to leave
        // it.
        Session session = Session.getInstance();
        MCareDialog dialog = new MCareDialog.MCareDialogBuilder(getActivity())
          .setCancelable(false)
          .setTitle(session.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
          .setMessage(session.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
          .setNegativeButton(session.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              // Opens the system details page for this app's own package, identified by a
              // "package" scheme URI.
              Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
              i.setData(Uri.fromParts("package", appInfo.getPackageName(), null));
              // The 12345 request code is not handled anywhere in this class.
              startActivityForResult(i, 12345);
            }
          })
          .setPositiveButton(session.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).create();
        dialog.show();
      } else {
        // Any other result clears the field and revalidates it, so the field shows its empty
        // state.
        msisdnEditText.setText("");
        msisdnEditText.validateAndUpdateState();
      }
    }
  };

  protected RadioGroup.OnCheckedChangeListener optionsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Any id other than the SMS button takes the call branch, including the -1 reported when the
      // group is cleared, so the message box collapses in that case too.
      boolean sms = checkedId == smsRadioButton.getId();
      if (sms) {
        eventTracker.trackScreenEvent(getScreenName(), "send sms");
        messageContainer.expand();
      } else {
        eventTracker.trackScreenEvent(getScreenName(), "make call");
        messageContainer.collapse();
      }
    }
  };

  protected View.OnClickListener continueClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      eventTracker.trackScreenEvent(getScreenName(), "next");
      // The single & evaluates every operand, so the number field and the option group both show
      // their validation state even when the first one fails. With an empty number and no option
      // chosen, both are flagged. The message field is validated only when SMS is the checked
      // option.
      if (msisdnEditText.validateAndUpdateState() & optionsRadioGroup.validate() &
        (optionsRadioGroup.getCheckedRadioButtonId() == callRadioButton.getId() ||
          ((optionsRadioGroup.getCheckedRadioButtonId() == smsRadioButton.getId()) && messageEditText.validateAndUpdateState()))) {
        if (optionsRadioGroup.getCheckedRadioButtonId() == callRadioButton.getId()) {
          ((ActivityBase) getActivity()).hideKeyboard();
          // This confirmation dialog differs from the SMS one only in its message and in which
          // confirm listener runs.
          MCareDialog dialog = new MCareDialog.MCareDialogBuilder(getContext())
            .setTitle(getText("texts.warning.title"))
            .setMessage(getText("texts.services.sospaycall.confirmation"))
            .setNegativeButton(Session.getInstance().getStringOrResource("texts.inapp.confirm", R.string.texts_inapp_confirm), callConfirmListener)
            .setPositiveButton(Session.getInstance().getStringOrResource("texts.inapp.cancel", R.string.texts_inapp_cancel), null)
            .create();
          dialog.show();
        } else if (optionsRadioGroup.getCheckedRadioButtonId() == smsRadioButton.getId()) {
          ((ActivityBase) getActivity()).hideKeyboard();
          MCareDialog dialog = new MCareDialog.MCareDialogBuilder(getContext())
            .setTitle(getText("texts.warning.title"))
            .setMessage(getText("texts.services.sospaysms.confirmation"))
            .setNegativeButton(Session.getInstance().getStringOrResource("texts.inapp.confirm", R.string.texts_inapp_confirm), smsConfirmListener)
            .setPositiveButton(Session.getInstance().getStringOrResource("texts.inapp.cancel", R.string.texts_inapp_cancel), null)
            .create();
          dialog.show();
        } else {
          AppLogger.logError(AppLogger.LogCategory.UI, "Unknown check button View ID [View ID: " + optionsRadioGroup.getCheckedRadioButtonId() + "]");
        }
      }
    }
  };

  protected DialogInterface.OnClickListener callConfirmListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The 122 prefix is prepended to whatever the sanitizer returns for the typed number, and
      // the result is the number that gets dialed.
      String phoneNumber = "122" + ValidationUtils.sanitizePhoneNumberToPTNational(msisdnEditText.getText());
      ((ActivityBase) getActivity()).getExternalRequestAdapter().callNumber(phoneNumber, callResultCallback);
      dialog.dismiss();
    }
  };

  protected DialogInterface.OnClickListener smsConfirmListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The request receives this fragment when it is constructed and is then filled from the
      // current field texts.
      SosPaySmsRequest request = new SosPaySmsRequest(SosPayOverlayFragment.this);
      request.setDestination(msisdnEditText.getText());
      request.setMessage(messageEditText.getText());
      // The overlay is hidden before the request is submitted. Its result is shown later by one of
      // the two listeners below.
      hideOverlay();
      dialog.dismiss();
      // smsSuccessCallback is the result listener and smsResultCallback is the error listener.
      TaskExecutor.getDefault().submitRequest(request).setResultListener(smsSuccessCallback).setErrorListener(smsResultCallback);
    }
  };

  /**
   * Registered as the error listener of the SMS request. It shows the service's status message
   * inside the overlay's ViewFlipper, with a button action that returns to the previous fragment.
   */
  protected ServiceCallTask.ServiceCallListener<BaseResponse> smsResultCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
    @Override
    public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
      hideLoading();
      // A single tracking entry serves twice: first to derive the page name passed to the error
      // screen, then to send the tracking call.
      List<Pair<OmnitureEntry.OmnitureKey, String>> trackingData = new ArrayList<>(1);
      trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos pagas - error"));
      String title = getTitle();
      String message = getText("texts.services.sospaysms.requestfailed");
      String errorMessage = response.getUiStatusMessage(Session.getInstance());
      UiMessageHelper.showErrorInFlipper((ActivityBase) getActivity(), (ViewFlipper)(overlayLayout.getParent()), title, message, errorMessage, null, AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT, SosPayOverlayFragment.class, omnitureTracker.getPageName(trackingData));
      omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }
  };

  /**
   * Registered as the result listener of the SMS request. It shows the success screen with a
   * button that goes to the home activity.
   */
  protected ServiceCallTask.ServiceCallListener<BaseResponse> smsSuccessCallback = new ServiceCallTask.ServiceCallListener<BaseResponse>() {
    @Override
    public void onServiceCallResult(ServiceCallTask<BaseResponse> task, BaseResponse response) {
      hideLoading();
      List<Pair<OmnitureEntry.OmnitureKey, String>> trackingData = new ArrayList<>(1);
      trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos pagas - success"));
      String title = getText("texts.status.success.services.pay.title");
      String message = getText("texts.services.sospaysms.requestok");
      String home = getText("texts.main.home");
      SuccessMessageHelper.showSuccessInFlipper((ActivityBase) getActivity(), (ViewFlipper)(overlayLayout.getParent()), title, message, home, AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY, SosPayOverlayFragment.class, omnitureTracker.getPageName(trackingData));
      omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }
  };

  /**
   * Given to callNumber when the call is confirmed. It shows the same success screen and tracking
   * state as a sent SMS, with the call-specific message.
   */
  protected ExternalActivityRequestAdapter.CallListener callResultCallback = new ExternalActivityRequestAdapter.CallListener() {
    @Override
    public void onCallResult(int result, String phoneNumber) {
      hideLoading();
      List<Pair<OmnitureEntry.OmnitureKey, String>> trackingData = new ArrayList<>(1);
      trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos pagas - success"));
      String title = getText("texts.status.success.services.pay.title");
      String message = getText("texts.services.sospaycall.requestok");
      String home = getText("texts.main.home");
      SuccessMessageHelper.showSuccessInFlipper((ActivityBase) getActivity(), (ViewFlipper)(overlayLayout.getParent()), title, message, home, AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY, SosPayOverlayFragment.class, omnitureTracker.getPageName(trackingData));
      omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }
  };

  @Override
  public String getTitle() {
    return getText("texts.services.sospay");
  }

  @Override
  public View createContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The page state is recorded and tracked on every content creation, before the layout is
    // inflated.
    trackPageState(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "sos services - sos pagas"));
    omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    View layout = inflater.inflate(R.layout.fragment_overlay_sos_pay, container, false);
    msisdnEditText = layout.findViewById(R.id.fragment_overlay_sos_pay_msisdn_edit_text);
    msisdnPickerButton = layout.findViewById(R.id.fragment_overlay_sos_pay_msisdn_picker);
    optionsRadioGroup = layout.findViewById(R.id.fragment_overlay_sos_pay_picker);
    // The radio buttons are looked up inside the group and the message field inside its container,
    // so the ids only need to be unique within those subtrees.
    callRadioButton = optionsRadioGroup.findViewById(R.id.fragment_overlay_sos_pay_picker_call);
    smsRadioButton = optionsRadioGroup.findViewById(R.id.fragment_overlay_sos_pay_picker_sms);
    messageContainer = layout.findViewById(R.id.fragment_overlay_sos_pay_message_container);
    messageEditText = messageContainer.findViewById(R.id.fragment_overlay_sos_pay_message);
    continueButton = layout.findViewById(R.id.fragment_overlay_sos_pay_continue_button);
    ExpandableLinearLayout moreInfo = layout.findViewById(R.id.fragment_overlay_sos_pay_more_info);
    // The more-info block is tagged with this screen's name under the tealium_screen_name key.
    moreInfo.setTag(R.id.tealium_screen_name, getScreenName());

    // The selection is cleared before the checked listener is attached, so clearing it cannot
    // trigger an expand, a collapse or a tracking event.
    optionsRadioGroup.clearSelection();
    optionsRadioGroup.setOnCheckedChangeListener(optionsCheckedListener);
    msisdnPickerButton.setOnClickListener(msisdnPickerClickListener);
    continueButton.setOnClickListener(continueClickListener);

    msisdnEditText.setEditTextPageName(getScreenName());
    // The Done IME action is set on the number field only; the message field keeps its default.
    msisdnEditText.setEditTextImeOptions(EditorInfo.IME_ACTION_DONE);
    msisdnEditText.addTextWatcher(msisdnTextWatcher);

    messageEditText.setEditTextPageName(getScreenName());

    return layout;
  }

  /**
   * Validates the number once at least nine characters have been entered. Shorter input is left
   * unvalidated while the user types.
   */
  private TextWatcher msisdnTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The check is on length only: 9 characters triggers validation, and so does any longer
      // text, such as a number with spaces.
      if (s.length() >= 9) {
        final boolean valid = msisdnEditText.validateAndUpdateState();
        // The keyboard is hidden only when the number passes validation.
        if (valid) {
          ((ActivityBase) getActivity()).hideKeyboard();
        }
        // The state is applied again once the current main-thread message has finished. The
        // Handler uses the looper of the thread running the watcher.
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            msisdnEditText.setState(ValidatedEditText.toValidationState(valid));
          }
        });
      }
    }
  };
}
