/*
 * Turns a custom-scheme deep link held in a Link's destination into a Link the app can navigate
 * to, then navigates from an activity or a fragment. Both entry points first mark as read the push
 * notification named by the bundle's campaign id, then call resolveDeeplink. resolveDeeplink
 * returns null for any link it rejects, and a null result is logged and followed by
 * delayHomeReset. Resolution needs a logged-in session, an "mcare" scheme and a known menu type
 * taken from the authority. The destination is then chosen per menu type from the path segments,
 * and product and page links are also checked against preconditions held in the session.
 */
package com.ixvoza.mCare.links.actions;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.DEEPLINK;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.NotificationRepository;
import com.ixvoza.mCare.model.responses.DeepLinkPreCondition;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.DeeplinkValidator;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This action will parse a deeplink URI from the link destination and open the pointed resource.
 */
public final class DeeplinkLinkAction extends BaseLinkHandler {

    /**
     * Returns null when the user is not logged in, the scheme or menu type is wrong, a
     * precondition fails, or no usable destination is found. The activity argument is used only
     * for the precondition checks.
     */
    private Link resolveDeeplink(@NonNull Context context, @NonNull Link linkDescription, @NonNull Bundle extraBundle, ActivityBase activity) {

        Link deepLinkDestination = null;

        // A logged-out session resolves nothing and only logs a warning; no dialog is shown.
        if (Session.getInstance().getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {
            Uri deepLinkUri = Uri.parse(linkDescription.getDestination());
            String scheme = deepLinkUri.getScheme();
            MenuType menuType = MenuType.fromIntOrString(deepLinkUri.getAuthority());

            List<String> pathSegments = deepLinkUri.getPathSegments();

            // equalsIgnoreCase is called on the constant, so a URI with no scheme (null) is also
            // rejected here rather than throwing.
            if (!"mcare".equalsIgnoreCase(scheme)) {
                AppLogger.logWarning(DEEPLINK, "Invalid deep link scheme [Deep link URI: "
                        + linkDescription.getDestination() + "]");
            } else if (menuType == MenuType._UNKNOWN) {
                AppLogger.logWarning(DEEPLINK, "Invalid deep link type [Deep link URI: "
                        + linkDescription.getDestination() + "]");
            } else {
                String destination = "";

                // Joins all path segments with "_". For example, segments "offers" and "roaming"
                // give "offers" after the first pass, because destination is still empty, then
                // "offers_roaming". With no segments destination stays "".
                if (!ListUtils.isEmpty(pathSegments)) {

                    if (pathSegments.size() > 1) {
                        AppLogger.logWarning(DEEPLINK, "Found multiple destination path sections [Deep link URI: "
                                + linkDescription.getDestination() + "]");
                    }

                    for (String nextDest : pathSegments) {
                        destination += (StringUtils.isNullOrEmpty(destination) ? "" : "_") + nextDest;
                    }
                }

                // url starts as the joined path; only the TAB_NAV group below replaces it.
                String url = destination;

                switch (menuType) {
                    case DYNAMIC_CAMPAIGN:
                    case INTERNAL_SITE:
                    case NATIVE_BROWSER:
                    case PLUGIN:
                    case SUB_MENU:
                    case URL:
                        // An empty joined path logs a warning and shows the no-permission dialog,
                        // leaving the result null.
                        if (!StringUtils.isNullOrEmpty(url)) {
                            deepLinkDestination = Link.fromPageTypeAndUrl(menuType, url);
                        } else {
                            AppLogger.logWarning(DEEPLINK, "Destination link not openable [Deep link URI: "
                                    + linkDescription.getDestination() + "]");
                            showNoPermissionDialog(context);
                        }
                        break;

                    case TAB_NAV:
                    case INTERNAL_INTERNAL_SITE:
                    case VDF_MOBILE_SITE:
                        // These types use only the first segment, so segments "a" and "b" give
                        // "a", not "a_b". A missing first segment only logs; no dialog is shown.
                        if (ListUtils.isEmpty(pathSegments) || StringUtils.isNullOrEmpty(pathSegments.get(0))) {
                            AppLogger.logWarning(DEEPLINK, "Invalid web URL destination [Deep link URI: "
                                    + linkDescription.getDestination() + "]");
                        } else {
                            url = pathSegments.get(0);

                            deepLinkDestination = Link.fromPageTypeAndUrl(menuType, url);
                        }
                        break;

                    case WTAI:
                        // Looks up the query parameter whose name is the empty string. When that
                        // gives null or empty, the joined path is used instead and passed on even
                        // if it is empty.
                        String phoneNumber = deepLinkUri.getQueryParameter("");
                        if (StringUtils.isNullOrEmpty(phoneNumber)) {
                            AppLogger.logWarning(DEEPLINK, "Unable to get number from query parameter, using destination Path " + destination + "]");
                        } else {
                            destination = phoneNumber;
                        }
                        deepLinkDestination = Link.fromPageTypeAndUrl(menuType, destination);
                        break;
                    case SERVICE_SWITCH:
                        // Passes the joined path through unchecked, including an empty one.
                        deepLinkDestination = Link.fromPageTypeAndUrl(menuType, destination);
                        break;
                    case PRODUCT:
                    case PAGE:

                        // Preconditions are checked only when the session holds a list; with none,
                        // every product or page link goes straight to destination matching.
                        if (Session.getInstance().getDeepLinkPreConditions() != null){
                            boolean preconditionsResult = true;
                            try{
                                DeeplinkValidator deeplinkValidator = new DeeplinkValidator();
                                ArrayList<DeepLinkPreCondition> link = Session.getInstance().getDeepLinkPreConditions();
                                // Only preconditions whose deep link has the same clean path as
                                // this link apply. Each non-null field of a matching precondition
                                // is checked in turn, and the first failed check sets the result
                                // to false and stops the loop.
                                DeepLinkManager.PendingDeepLink myPendingDeepLink = new DeepLinkManager.PendingDeepLink(Uri.parse(linkDescription.getDestination()));
                                for (DeepLinkPreCondition preCondition : link) {
                                    DeepLinkManager.PendingDeepLink preConditionDeeplink = new DeepLinkManager.PendingDeepLink(Uri.parse(preCondition.getDeeplink()));
                                    if (!Objects.equals(preConditionDeeplink.getCleanPath(),myPendingDeepLink.getCleanPath())) continue;
                                    if (preCondition.getMinVersion()!=null && !deeplinkValidator.checkMinVersion(activity, preCondition.getMinVersion())){preconditionsResult = false;break;}
                                    if (preCondition.getState()!=null && !deeplinkValidator.checkHotlineState(activity,preCondition.getState())){preconditionsResult = false;break;}
                                    if (preCondition.getClientType()!=null && !deeplinkValidator.checkClientType(activity, preCondition.getClientType())){preconditionsResult = false;break;}
                                    if (preCondition.getCategories()!=null && !deeplinkValidator.checkCategory(activity, preCondition.getCategories())){preconditionsResult = false;break;}
                                    if (preCondition.getOnlyFavourite()!=null && !deeplinkValidator.checkOnlyFavourite(activity, preCondition.getOnlyFavourite())){preconditionsResult = false;break;}
                                }
                            }catch (Exception e){
                                AppLogger.logDebug(DEEPLINK, "Error checking Deeplink PreConditions ." + e);
                            }
                            // A failed precondition leaves the deep link without a destination
                            if (!preconditionsResult) {
                                // Leaves the switch with a null result and, unlike the
                                // empty-destination case, shows no dialog.
                                break;
                            }
                        }

                        // A path equal to the home destination's label, ignoring case, maps to the
                        // home descriptor rather than to a page URL.
                        if (LinkDestination.MAIN_HOME.getLabel().equalsIgnoreCase(destination)) {
                            deepLinkDestination = Link.fromLinkDescriptor(LinkDestination.MAIN_HOME);
                        } else if (!StringUtils.isNullOrEmpty(destination)) {
                            deepLinkDestination = Link.fromPageTypeAndUrl(menuType, destination);
                        } else {
                            AppLogger.logWarning(DEEPLINK, "Destination link not openable [Deep link URI: "
                                    + linkDescription.getDestination() + "]");
                            showNoPermissionDialog(context);
                        }

                        break;
                    // Any menu type not listed above is rejected with the no-permission dialog.
                    default:
                        AppLogger.logWarning(DEEPLINK, "Unsupported deep link menu type [Deep link URI: "
                                + linkDescription.getDestination() + "]");
                        showNoPermissionDialog(context);
                        break;
                }
            }
        } else {
            AppLogger.logWarning(DEEPLINK, "User not logged in [Deep link URI: "
                    + linkDescription.getDestination() + "]");
        }

        return deepLinkDestination;
    }

    /**
     * Builds a cancelable dialog whose title, text and OK label come from the session's language
     * entries; the OK button only dismisses it.
     */
    private void showNoPermissionDialog(@NonNull Context context) {
        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(context);

        Session session = Session.getInstance();

        builder.setScreenName(getPageName());
        builder.setCancelable(true);
        builder.setTitle(session.getLanguageEntry("texts.deeplink.no.permission.title"));
        builder.setMessage(session.getLanguageEntry("texts.deeplink.no.permission.text"));
        builder.setNegativeButton(session.getLanguageEntry("texts.main.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void performActivityAction(@NonNull Link linkDescription, @NonNull ActivityBase activity, @Nullable ViewFlipper containingViewFlipper, @Nullable Bundle extraBundle) {

        // Replacing a null bundle gives the campaign lookup and later navigation a bundle to use.
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }

        // The notification is marked read before the link is resolved, so it stays read even when
        // the link is rejected.
        String campaignId = extraBundle.getString("EXTRA_PUSH_CAMPAIGN_ID");

        if (!StringUtils.isNullOrEmpty(campaignId)) {

            NotificationRepository notificationRepository = KoinJavaComponent.get(NotificationRepository.class);
            PushNotification pushNotification = notificationRepository.getNotification(PushNotification.class, campaignId);
            if (null != pushNotification) {
                notificationRepository.updateStatus(pushNotification, NotificationStatus.READ);
            }
        }

        // The activity serves both as the dialog context and as the activity passed to the
        // precondition checks.
        Link deepLinkDestination = resolveDeeplink(activity, linkDescription, extraBundle, activity);

        if (deepLinkDestination != null) {
            deepLinkDestination.navigateInFlipperWithBundle(activity, containingViewFlipper, extraBundle);
        } else {
            AppLogger.logWarning(DEEPLINK, "Invalid deep link [Deep link URI: " + linkDescription.getDestination() + "]");
            // On rejection, after logging, the activity is handed to delayHomeReset from the base
            // handler.
            delayHomeReset(activity);
        }
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extraBundle) {
        if (extraBundle == null) {
            extraBundle = new Bundle();
        }

        String campaignId = extraBundle.getString("EXTRA_PUSH_CAMPAIGN_ID");

        if (!StringUtils.isNullOrEmpty(campaignId)) {

            NotificationRepository notificationRepository = KoinJavaComponent.get(NotificationRepository.class);
            PushNotification pushNotification = notificationRepository.getNotification(PushNotification.class, campaignId);
            if (null != pushNotification) {
                notificationRepository.updateStatus(pushNotification, NotificationStatus.READ);
            }
        }

        // requireActivity throws if the fragment is not attached; the base activity is what the
        // precondition checks receive.
        Link deepLinkDestination = resolveDeeplink(fragment.requireActivity(), link, extraBundle, fragment.getBaseActivity());

        if (deepLinkDestination != null) {
            // Navigation goes through the fragment instead of a view flipper.
            deepLinkDestination.navigateFragmentWithBundle(fragment, extraBundle);
        } else {
            AppLogger.logWarning(DEEPLINK, "Invalid deep link [Deep link URI: " + link.getDestination() + "]");
            delayHomeReset(fragment.requireActivity());
        }
    }
}
