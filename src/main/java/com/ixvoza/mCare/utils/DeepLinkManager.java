/*
 * Keeps one pending deep link in static state and routes it through the activity's view flipper.
 * setPendingLink parses and stores the link and clears the processed flag. processDeepLink then
 * sets that flag and navigates to MAIN_HOME when the link's entry id is in the Session blacklist,
 * or to the link's own destination otherwise, and clears the link after a short delay. Callers
 * read the flag through consumeProcessedFlag, which can also reset it.
 */
package com.ixvoza.mCare.utils;

import android.net.Uri;
import android.os.Handler;
import android.widget.ViewFlipper;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

public class DeepLinkManager {

    /**
     * At most one link is pending; setPendingLink replaces any earlier one.
     */
    private static PendingDeepLink pendingLink;
    private static boolean processed;


    public static class PendingDeepLink {

        Uri uri;
        String path;
        String entryId;

        public PendingDeepLink(Uri uri) {
            this.uri = uri;

            uri.getAuthority();
            String path = uri.getPath();

            // entryId is set only when the parameter is non-empty, so an absent or empty parameter
            // leaves it null.
            String entryIdParameter = uri.getQueryParameter("entryId");
            if (!StringUtils.isNullOrEmpty(entryIdParameter)) {
                this.entryId = uri.getQueryParameter("entryId");
            }
            // The pattern escapes '?', so the path is cut at the literal "?mcareMarker&"; the
            // first piece then has every '/' removed, e.g. "/offers/detail" becomes
            // "offersdetail".
            String[] split = path.split("\\?mcareMarker&");
            this.path = split[0].replace("/", "");
            if (split.length > 1) {
                new StringBuilder().append("?").append(split[1]);
            }
        }


        public String getCleanPath() {
            return path;
        }

        public String getUriString() {
            return uri.toString();
        }
    }

    /**
     * Uses the mcare scheme, the menu type's integer as authority and then the path; a type whose
     * toInt is 3 with path "home" gives authority 3 and path home.
     */
    public static String buildDeepLink(MenuType object, String path) {
        return "mcare://" + object.toInt() + "/" + path;
    }

    public static String getEntryId() {
        if (pendingLink != null) {
            return pendingLink.entryId;
        }
        return null;
    }

    public static boolean hasPendingLink() {
        return pendingLink != null;
    }

    /**
     * Whether a pending or already processed link points anywhere other than the main home.
     */
    public static boolean hasLinkToProcess() {

        boolean linkToProcess = hasPendingLink() || consumeProcessedFlag(false);

        // consumeProcessedFlag(false) only reads the flag; the result still needs a non-null
        // pending link whose URI text does not contain the MAIN_HOME label.
        return linkToProcess && pendingLink != null && pendingLink.uri != null && !pendingLink.uri.toString().contains(LinkDestination.MAIN_HOME.getLabel());
    }

    public static boolean isBlacklisted() {
        // A link without an entryId, or a Session with no blacklist, is never treated as
        // blacklisted.
        return getEntryId() != null
                && Session.getInstance().getDeeplinkBlacklist() != null
                && Session.getInstance().getDeeplinkBlacklist().contains(getEntryId());
    }

    public static boolean processDeepLink(final ActivityBase activity, final ViewFlipper contentFlipper) {
        if (pendingLink == null) {
            return false;
        }
        boolean proceeded = false;

        AppLogger.logInfo(LogCategory.DEEPLINK, "Processing deeplink: " + pendingLink.uri);

        // mark it as processed
        processed = true;
        // The processed flag is already set on both branches; the return value is true only when
        // the link's own action is followed.
        if (isBlacklisted()) {
            AppLogger.logInfo(LogCategory.DEEPLINK, "Deeplink is blacklisted! Will proceed to MAIN_HOME Action: " + pendingLink.uri);
            // go to MAIN HOME
            Link.fromLinkDescriptor(LinkDestination.MAIN_HOME)
                    .navigateInFlipper(activity, contentFlipper);
        } else {
            AppLogger.logInfo(LogCategory.DEEPLINK, "Deeplink is not in blacklist! Will proceed with its Action: " + pendingLink.uri);
            // continue with deeplink action
            Link.fromUri(pendingLink.uri)
                    .navigateInFlipper(activity, contentFlipper);
            proceeded = true;
        }

        // The link is captured so that the clear, posted on the calling thread's Looper after 250
        // ms, runs only if setPendingLink has not replaced it meanwhile; until then getEntryId
        // still sees the link during navigation.
        final PendingDeepLink processedLink = pendingLink;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (pendingLink == processedLink) {
                    clearPendingLink();
                }
            }

        }, 250);

        return proceeded;
    }

    public static void setPendingLink(Uri uri) {
        processed = false;
        pendingLink = new PendingDeepLink(uri);
    }

    public static boolean matchesShortLinkHost(String shortLinksHost, String host) {
        boolean shortenerMatches = false;
        if (host != null && !StringUtils.isNullOrEmpty(shortLinksHost)) {
            // A leading '*' switches to a case-insensitive suffix match on the rest, so "*lnk"
            // matches "go.LNK"; a null host or a null or empty pattern gives false.
            if (shortLinksHost.charAt(0) == '*') { // wildcard match required
                shortenerMatches = host.toLowerCase().endsWith(shortLinksHost.substring(1).toLowerCase());
            } else {
                shortenerMatches = host.equalsIgnoreCase(shortLinksHost); // strict match
            }
            AppLogger.logDebug(LogCategory.DEEPLINK, "shortenerMatches " + shortenerMatches + " shortLinksHost[" + shortLinksHost + "] host[" + host + "]");
        } else {
            AppLogger.logDebug(LogCategory.DEEPLINK, "shortenerMatches NULL shortLinksHost[" + shortLinksHost + "] host[" + host + "]");
        }
        return shortenerMatches;
    }

    public static void clearPendingLink() {
        pendingLink = null;
    }

    /**
     * Returns the flag as it was before the call; it is cleared only when consume is true, so
     * passing false just peeks.
     */
    public static boolean consumeProcessedFlag(boolean consume) {

        final boolean result = processed;
        if (processed && consume) {
            processed = false;
        }

        return result;
    }
}
