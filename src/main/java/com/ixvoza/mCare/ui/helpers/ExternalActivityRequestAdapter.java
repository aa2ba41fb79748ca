/*
 * Starts external activities such as the contact picker, dialer, camera, PDF viewer, QR scanner,
 * React screens, app settings and the Adyen drop-in, and routes each result back to the caller's
 * listener. Most request methods store their listener in the field for that kind of request, then
 * pass an intent and a fixed request code to the subclass's startIntentWithPermissions or
 * startIntentDirect. The host must then forward its onActivityResult arguments to
 * handleActivityResult, which switches on the request code to the matching dispatch method. Each
 * kind has one listener slot, so a second request of the same kind made before the first returns
 * replaces the first listener.
 */
package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.adyen.checkout.components.model.PaymentMethodsApiResponse;
import com.adyen.checkout.dropin.DropIn;
import com.adyen.checkout.dropin.DropInConfiguration;
import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.QRCodeScannerActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.fragments.PortfolioEntryEditFragment;
import com.ixvoza.mCare.ui.fragments.PortfolioEntryEditPictureMenuFragment;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper to execute external activity intents (dialer, contacts, camera, etc) and process the result
 */
public abstract class ExternalActivityRequestAdapter
{
    /**
     * App metadata from Koin, used for this app's package name when building the settings URI. It
     * is protected so that the activity adapter's permission dialog can use it too.
     */
    final protected AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
    /**
     * One listener per kind of request. The request method writes it and the dispatch method for
     * its request code reads it. Nothing clears these fields after dispatch, so a later result
     * under the same code reaches the same listener.
     */
    private DialListener dialListener;
    private CallListener callListener;
    private PhoneNumberListener pickerListener;
    private PdfListener pdfListener;
    private CompletionListener completionListener;
    private CameraListener cameraListener;
    private ContactPickListener contactListener;
    private ImagePickListener imagePickListener;
    private MenuResultListener menuListener;
    private BitmapListener bitmapListener;
    private QrScanListener qrListener;
    private ReactResultListener reactListener;
    private SettingsListener settingsListener;
    private ActivityResultCallback adyenListener;

    /**
     * Pick a phone number
     *
     * @param listener
     */
    public void pickMobileNumber(@NonNull PhoneNumberListener listener)
    {
        // Request code 1013 keeps every distinct sanitized number from the contact, while 1014
        // keeps only those passing isValidPtMobileNumber; the filtering is in
        // handleContactPhoneResult.
        pickPhoneNumberListener(listener, 1013);
    }

    /**
     * Pick a PT mobile phone number
     *
     * @param listener
     */
    public void pickPtMobileNumber(@NonNull PhoneNumberListener listener)
    {
        pickPhoneNumberListener(listener, 1014);
    }

    /**
     * Pick a PT mobile phone number (converted to PT national format)
     *
     * @param listener
     */
    public void pickNationalNumber(@NonNull PhoneNumberListener listener)
    {
        // Request code 1015 also converts each number to PT national format before applying the
        // same validity filter as 1014.
        pickPhoneNumberListener(listener, 1015);
    }

    /**
     * Pick a phone number
     *
     * @param listener Callback to notify when done
     * @param requestCode request code
     */
    private void pickPhoneNumberListener(@NonNull PhoneNumberListener listener, int requestCode)
    {
        this.pickerListener = listener;

        //This will need READ_CONTACTS permission
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picker returns a contact URI, and handleContactPhoneResult queries that contact's
        // phone rows from it.
        startIntentWithPermissions(i, requestCode, PermissionGroup.ACCESS_CONTACTS);
    }

    /**
     * Pick a contact
     *
     * @param listener Callback to notify when done
     */
    public void pickContact(@NonNull ContactPickListener listener)
    {
        this.contactListener = listener;

        //This will need READ_CONTACTS permission
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Unlike the number pickers, this passes the raw result intent to the listener through
        // dispatchPickedContact, with no phone lookup.
        startIntentWithPermissions(i, 1005, PermissionGroup.ACCESS_CONTACTS);
    }

    /**
     * Request dial a number but not call. The application can decide if user
     * can actually call or not. Use this method instead of opening the dialer so
     * that we know when the user returns.
     *
     * @param dialNumber
     */
    public void dialNumber(@NonNull String dialNumber, @NonNull DialListener listener)
    {
        this.dialListener = listener;
        Intent i = new Intent(Intent.ACTION_DIAL);

        // The prefix test runs on a trimmed, lower-cased copy, but the original string is what
        // gets parsed. For example, "123" becomes "tel:123", while "TEL:123" is left unchanged.
        if (!dialNumber.trim().toLowerCase().startsWith("tel:"))
        {
            dialNumber = "tel:" + dialNumber;
        }

        i.setData(Uri.parse(dialNumber));
        // The PERFORM_CALLS group is checked first, and the result under 1001 reaches dialListener
        // through dispatchDialResult.
        startIntentWithPermissions(i, 1001, PermissionGroup.PERFORM_CALLS);
    }

    /**
     * Request dial a number but not call. This method does the request directly,
     * without waiting for a result.
     *
     * @param dialNumber
     */
    public void openDialer(String dialNumber)
    {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + dialNumber));
        // No listener or request code is stored here, so nothing is dispatched when the dialer
        // closes.
        startIntentDirect(i);
    }

    public void pickImage(@Nullable final ImagePickListener listener)
    {
        this.imagePickListener = listener;

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        i.setType("image/*");
        // No permission groups are passed, so the subclass starts the picker without a prompt.
        startIntentWithPermissions(i, 1007);
    }

    public void openProfileMenu(@Nullable final BitmapListener listener, @NonNull Activity activity, @Nullable Bundle bundle)
    {
        this.bitmapListener = listener;

        // A bundle supplied by the caller is changed in place by the put below, so the caller's
        // bundle also gains the "FragmentClass" entry.
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        bundle.putString("FragmentClass", PortfolioEntryEditPictureMenuFragment.class.getName());
        Intent intent = new Intent(activity, MenuActivity.class);
        intent.putExtras(bundle);

        // Result code 1008 is dispatched to bitmapListener and then to menuListener, so a
        // menuListener left over from openProfileFragment also fires.
        startIntentWithPermissions(intent, 1008);
    }

    public void openProfileFragment(@Nullable final MenuResultListener listener, @NonNull Activity activity, @Nullable Bundle bundle)
    {
        this.menuListener = listener;

        if (bundle == null)
        {
            bundle = new Bundle();
        }

        bundle.putString("FragmentClass", PortfolioEntryEditFragment.class.getName());
        Intent intent = new Intent(activity, MenuActivity.class);
        intent.putExtras(bundle);

        // Results under 1009 reach menuListener only when the returned intent is non-null, and
        // always with code 0.
        startIntentWithPermissions(intent, 1009);
    }

    public void scanQrCode(Context context, final QrScanListener listener)
    {
        this.qrListener = listener;
        Intent intent = new Intent(context, QRCodeScannerActivity.class);

        // The camera group is checked first. If the permission dialog is declined, the activity
        // adapter reports result code 2, which dispatchQrResult maps to onQrCancelled.
        startIntentWithPermissions(intent, 1011, PermissionGroup.CAMERA);
    }

    public void openReactScreen(ReactScreen screen, Bundle bundle, boolean isModal, Context context, final ReactResultListener listener)
    {
        this.reactListener = listener;
        Intent intent = new Intent(context, ReactActivity.class);
        intent.putExtras(bundle);

        // ReactActivity.createIntent builds the launched intent from the screen, the modal flag
        // and the bundle. Results under 1016 reach reactListener with code and data unchanged.
        startIntentWithPermissions(ReactActivity.createIntent(context, screen, isModal, bundle), 1016);
    }

    public void openAppSettings(SettingsListener listener)
    {
        this.settingsListener = listener;
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", appInfo.getPackageName(), null);
        i.setData(uri);

        // The result under 1010 passes only the data intent to settingsListener and drops the
        // result code.
        startIntentWithPermissions(i, 1010);
    }

    public void openPdfFile(@NonNull final ActivityBase activity, @NonNull File file, PdfListener listener)
    {
        try
        {
            // An exception here, chiefly from building the file URI, reports result 1 to the
            // listener without opening anything, because openPdfUri handles its own launch
            // failures.
            Uri uri = FileUtils.getUriForFile(activity, file);
            openPdfUri(activity, uri, listener);
        }
        catch (Exception e)
        {
            if (listener != null)
            {
                listener.onResult(1);
            }
        }
    }

    public void openPdfUri(@NonNull final ActivityBase activity, @NonNull Uri uri, PdfListener listener)
    {
        this.pdfListener = listener;
        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(uri, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it, and the read
        // grant lets the viewer open content URIs.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            String title = getString("texts.bills.details.download.openwith");
            // The chooser makes the user pick a viewer, titled with the localized "open with"
            // text.
            Intent chooser = Intent.createChooser(i, title);
            startIntentWithPermissions(chooser, 1003);
        }
        catch (android.content.ActivityNotFoundException exception)
        {
            // When no app can handle the chooser, only an OK dialog is shown and pdfListener
            // receives no result.
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "ActivityNotFoundException showing PDF, showing inapp popup", exception);

            Session s = Session.getInstance();

            new MCareDialog.MCareDialogBuilder(activity)
                    .setCancelable(false)
                    .setTitle(s.getStringOrResource("texts.pdf.viewer.open", R.string.texts_permissions_dialog_title))
                    .setMessage(s.getStringOrResource("texts.bills.details.download.notsupported", R.string.texts_permissions_dialog_message))
                    .setNegativeButton(s.getStringOrResource("texts.inapp.ok", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        catch (Exception exception)
        {
            // Any other failure is only logged, and the listener is not called.
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Generic Exception showing PDF, will show nothing", exception);
        }
    }

    public void startAdyenDropIn(Activity activity, PaymentMethodsApiResponse paymentMethodsApiResponse, DropInConfiguration dropInConfig,
                                 ActivityResultCallback callback)
    {
        adyenListener = callback;

        // handleActivityResult forwards request code 529 to adyenListener with the request code,
        // result code and data unchanged.
        DropIn.startPayment(activity, paymentMethodsApiResponse, dropInConfig, null);
    }

    public void startAdyenDropInFragment(Fragment fragment, PaymentMethodsApiResponse paymentMethodsApiResponse, DropInConfiguration dropInConfig,
                                         ActivityResultCallback callback)
    {
        adyenListener = callback;

        // This shares the callback slot with startAdyenDropIn, so only the most recently passed
        // callback receives results.
        DropIn.startPayment(fragment, paymentMethodsApiResponse, dropInConfig, null);
    }

    /**
     * Callback interface for phone number picking
     */
    public interface PhoneNumberListener
    {
        /**
         * @param resultCode Result code of the remote result
         * @param phoneNumber The phone number picked, can be an empty string
         */
        void onPhoneNumberPicked(int resultCode, String phoneNumber);
    }

    /**
     * Callback interface for contact number picking
     */
    public interface ContactPickListener
    {
        /**
         * @param resultCode Result code of the remote result
         * @param intent The intent with the contact picked
         */
        void onContactPicked(int resultCode, Intent intent);
    }

    /**
     * Callback interface for calls
     */
    public interface CallListener
    {
        /**
         * @param resultCode Result code of the remote result
         * @param phoneNumber
         */
        void onCallResult(int resultCode, String phoneNumber);
    }

    /**
     * Callback interface for dial numbers
     */
    public interface DialListener
    {
        /**
         * @param resultCode Result code of the remote result
         * @param phoneNumber
         */
        void onDialResult(int resultCode, String phoneNumber);
    }

    /**
     * Listener for results when using openPdfFile or openPdfUri
     */
    public interface PdfListener
    {
        /**
         * @param resultCode Result of opening the file
         */
        void onResult(int resultCode);
    }

    /**
     * Callback interface for external actions completion
     */
    public interface CompletionListener
    {
        void onCompleted();
    }

    public interface CameraListener
    {
        void onCameraResult(int resultCode, Intent data);
    }

    public interface ImagePickListener
    {
        void onImagePicked(int resultCode, Intent data);
    }

    public interface MenuResultListener
    {
        void onMenuResult(int resultCode, Intent data);
    }

    public interface BitmapListener
    {
        void onBitmapReceived(int resultCode, Bitmap bitmap);
    }

    /**
     * onQrScanned is called for RESULT_OK, onQrCancelled for result code 2, and onQrError for any
     * other code.
     */
    public interface QrScanListener
    {
        void onQrScanned(Intent data);

        void onQrCancelled();

        void onQrError();
    }

    public interface ReactResultListener
    {
        void onReactResult(int resultCode, Intent data);
    }

    public interface SettingsListener
    {
        void onSettingsResult(Intent data);
    }

    public interface ActivityResultCallback
    {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    /**
     * Requires callListener to have been set by callNumber, because it is read here without a null
     * check.
     */
    void dispatchCallResult(int resultCode, Intent data)
    {
        // Currently we don't handle or get data from the calls activity
        callListener.onCallResult(resultCode, null);
    }

    /**
     * Requires dialListener to have been set by dialNumber, because it is read without a null
     * check.
     */
    void dispatchDialResult(int resultCode, Intent data)
    {
        // Currently we don't handle or get data from the dial activity
        dialListener.onDialResult(resultCode, null);
    }

    private void dispatchPdfResult(int resultCode, Intent data)
    {
        // Reports 0 whenever the viewer returns, whatever its resultCode; a failure before launch
        // is reported as 1 by openPdfFile.
        if (pdfListener != null)
        {
            pdfListener.onResult(0);
        }
    }

    private void dispatchCompletion(int resultCode, Intent data)
    {
        if (completionListener != null)
        {
            completionListener.onCompleted();
        }
    }

    private void dispatchCameraResult(Context context, int resultCode, Intent data)
    {
        if (cameraListener != null)
        {
            // Listeners receive 0 for success and 1 for failure, not the Activity constants. For
            // example, RESULT_CANCELED (0) is reported as 1 with null data.
            if (resultCode == Activity.RESULT_OK)
            {
                cameraListener.onCameraResult(0, data);
            }
            else
            {
                cameraListener.onCameraResult(1, null);
            }
        }
    }

    private void dispatchPickedContact(int resultCode, Intent data, Context context)
    {
        // A missing listener is checked on both branches, so with no listener a result is silently
        // dropped.
        if (resultCode == Activity.RESULT_OK && contactListener != null)
        {
            contactListener.onContactPicked(0, data);
        }
        else
        {
            if (contactListener != null)
            {
                contactListener.onContactPicked(1, null);
            }
        }
    }

    /**
     * Dispatch the image pick result to the listener
     *
     * @param resultCode Result code of the remote result
     * @param data Intent object containing  a potential response from the remote activity. Can be null
     */
    private void dispatchImageResult(int resultCode, Intent data)
    {
        // The result code is ignored: a returned intent is reported as 0, and a picker that
        // returns no data reaches no callback.
        if (imagePickListener != null && data != null)
        {
            imagePickListener.onImagePicked(0, data);
        }
    }

    /**
     * Dispatch result to the listener
     *
     * @param data Intent object containing  a potential response from the remote activity. Can be null
     */
    private void dispatchMenuResult(Intent data)
    {
        if (menuListener != null && data != null)
        {
            menuListener.onMenuResult(0, data);
        }
    }

    /**
     * Dispatch result to the listener
     *
     * @param data Intent object containing  a potential response from the remote activity. Can be null
     */
    private void dispatchBitmapResult(Intent data)
    {
        if (bitmapListener != null && data != null)
        {
            // The bitmap is read from the "photoBitmap" extra, and it is null when that extra is
            // absent.
            Bitmap photo = data.getParcelableExtra("photoBitmap");
            bitmapListener.onBitmapReceived(0, photo);
        }
    }


    private void dispatchQrResult(int resultCode, Intent data)
    {
        if (qrListener != null)
        {
            // Code 2 is the value the activity adapter's declined permission dialog reports.
            if (resultCode == Activity.RESULT_OK)
            {
                qrListener.onQrScanned(data);
            }
            else if (resultCode == 2)
            {
                qrListener.onQrCancelled();
            }
            else
            {
                qrListener.onQrError();
            }
        }
    }

    private void dispatchReactResult(int resultCode, Intent data)
    {
        if (reactListener != null)
        {
            reactListener.onReactResult(resultCode, data);
        }
    }

    private void dispatchSettingsResult(Intent data)
    {
        if (settingsListener != null)
        {
            settingsListener.onSettingsResult(data);
        }
    }

    private void dispatchCallbackResult(int requestCode, int resultCode, Intent data)
    {
        if (adyenListener != null) {
            adyenListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback invoked from the Activity's onActivityResult method
     *
     * @param requestCode Request code of the request originating the remote call
     * @param resultCode Result code of the remote result
     * @param data Intent object containing  a potential response from the remote activity. Can be null
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data, Context context)
    {
        AppLogger.logInfo(AppLogger.LogCategory.MCARE, "onResult requestCode[" + requestCode + "] resultCode[" + resultCode + "]");

        // Each case matches the code its request method passes. Codes not listed are only logged
        // at debug level.
        switch (requestCode)
        {
            case 1001:
                dispatchDialResult(resultCode, data);
                break;
            case 1002:
                dispatchCallResult(resultCode, data);
                break;
            case 1003:
                dispatchPdfResult(resultCode, data);
                break;
            case 1004:
                dispatchCompletion(resultCode, data);
                break;
            case 1005:
                dispatchPickedContact(resultCode, data, context);
                break;
            case 1006:
                dispatchCameraResult(context, resultCode, data);
                break;
            case 1007:
                dispatchImageResult(resultCode, data);
                break;
            case 1009:
                dispatchMenuResult(data);
                break;
            case 1008:
                dispatchBitmapResult(data);
                dispatchMenuResult(data);
                break;
            case 1013:
            case 1014:
            case 1015:
                // The request code is passed on because it decides both the sanitizing (national
                // format for 1015) and the filtering (any number for 1013).
                handleContactPhoneResult(requestCode, resultCode, data, context);
                break;
            case 1011:
                dispatchQrResult(resultCode, data);
                break;
            case 1010:
                dispatchSettingsResult(data);
                break;
            case 1016:
                dispatchReactResult(resultCode, data);
                break;
            // Adyen drop-in result
            case 529:
                dispatchCallbackResult(requestCode, resultCode, data);
                break;
            default:
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Unknown request code [Request code: " + requestCode + "]");
        }
    }

    private void handleContactPhoneResult(int requestCode, int resultCode, Intent data, final Context context)
    {

        // Any result other than RESULT_OK reports 1 with an empty string.
        if (resultCode == Activity.RESULT_OK)
        {

            // Assumes a non-null data intent on RESULT_OK. The contact id is taken as the last
            // path segment of the returned contact URI.
            Uri contactData = data.getData();
            String contactId = contactData.getLastPathSegment();
            String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
            String whereClause = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
            String[] whereParams = new String[] { contactId };
            final ContentResolver contentResolver = MCareApplication.getInstance().getContentResolver();
            // The contact id is bound through the "?" placeholder, and only the NUMBER column is
            // requested.
            Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, whereClause, whereParams, null);

            // A null cursor means the listener is never called.
            if (cursor != null)
            {

                int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                try
                {

                    List<String> phoneNumbers = new ArrayList<>();
                    // One cursor row is read per phone entry of the contact, until the cursor
                    // passes the last row.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        String phoneNumber;

                        if (requestCode == 1015)
                        {
                            phoneNumber = ValidationUtils.sanitizePhoneNumberToPTNational(cursor.getString(phoneIdx));
                        }
                        else
                        {
                            phoneNumber = ValidationUtils.sanitizePhoneNumber(cursor.getString(phoneIdx));
                        }


                        // Example: a contact has three rows, two of which sanitize to the same
                        // string while the third fails isValidPtMobileNumber. For 1014 one number
                        // is left and is delivered directly with code 0. For 1013 the invalid one
                        // is kept too, giving two numbers and a chooser.
                        if ((ValidationUtils.isValidPtMobileNumber(phoneNumber) || requestCode == 1013) &&
                                !phoneNumbers.contains(phoneNumber))
                        {
                            phoneNumbers.add(phoneNumber);
                        }

                        cursor.moveToNext();
                    }

                    if (phoneNumbers.size() > 1)
                    {
                        // Show a phone number chooser
                        final CharSequence[] items = phoneNumbers.toArray(new CharSequence[phoneNumbers.size()]);
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(Session.getInstance().getStringOrKey("texts.inapp.contactpicker.multiplenumbers.title"));
                        alert.setItems(items, new DialogInterface.OnClickListener()
                        {
                            // Choosing an item reports it with code 0. No cancel handler is set,
                            // so closing the chooser without a choice reports nothing.
                            public void onClick(DialogInterface dialog, int item)
                            {
                                String phoneNumber = (String) items[item];
                                pickerListener.onPhoneNumberPicked(0, phoneNumber);
                            }
                        });
                        alert.create().show();
                    }
                    else if (phoneNumbers.size() == 1)
                    {
                        pickerListener.onPhoneNumberPicked(0, phoneNumbers.get(0));
                    }
                    else
                    {
                        // When no row survives the filter, code 1 with an empty string is reported
                        // even though the picker itself returned OK.
                        pickerListener.onPhoneNumberPicked(1, "");
                    }
                }
                finally
                {
                    // The cursor is closed even if sanitizing throws. The chooser works from a
                    // copied array, so it does not need the cursor after this.
                    cursor.close();
                }
            }
        }
        else
        {
            pickerListener.onPhoneNumberPicked(1, "");
        }
    }

    /**
     * Request call a number directly
     *
     * @param callNumber
     */
    public void callNumber(@NonNull String callNumber, @NonNull CallListener listener)
    {
        this.callListener = listener;
        Intent i = new Intent(Intent.ACTION_CALL);

        // The prefix test runs on a trimmed, lower-cased copy; for example, "912" becomes
        // "tel:912".
        if (!callNumber.trim().toLowerCase().startsWith("tel"))
        {
            callNumber = "tel:" + callNumber;
        }

        i.setData(Uri.parse(callNumber));
        // The PERFORM_CALLS group is checked before placing the call, and the result under 1002
        // reaches callListener.
        startIntentWithPermissions(i, 1002, PermissionGroup.PERFORM_CALLS);
    }

    public void capturePhoto(@Nullable final CameraListener listener, Uri photoUri)
    {
        this.cameraListener = listener;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the photo to photoUri rather than returning it
        // in the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startIntentWithPermissions(cameraIntent, 1006, PermissionGroup.CAMERA);
    }

    protected abstract void startIntentDirect(Intent i);

    /**
     * In the activity adapter, this starts the intent for a result under requestCode, showing a
     * settings dialog first if any listed group is not granted.
     */
    protected abstract void startIntentWithPermissions(Intent i, int requestCode, PermissionGroup... permissionGroups);

    protected abstract String getText(String localUrl, @StringRes int resOrDefault);

    protected final String getString(String localUrl)
    {
        // Looks up the key with resource id 0 in place of a fallback string resource.
        return this.getText(localUrl, 0);
    }
}
