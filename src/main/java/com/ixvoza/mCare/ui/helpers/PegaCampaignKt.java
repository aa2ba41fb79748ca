/*
 * Builds Pega campaign contexts tagged with a direction. An inbound context wraps a notification's
 * existing campaign details unchanged. An outbound context is assembled from two sources: a push
 * notification, looked up in the Koin-provided NotificationRepository by an id read from Bundle
 * extras, and a product's campaign details. The push's external id wins over the product's ids.
 * getOutboundCampaign reaches buildOutboundCampaign through the defaults helper, which forces the
 * product to null. NotificationRepository must be registered with Koin before an outbound campaign
 * is built from extras that carry a non-blank push id.
 */
package com.ixvoza.mCare.ui.helpers;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.CampaignDetails;
import com.ixvoza.mCare.model.Direction;
import com.ixvoza.mCare.model.NbaNotification;
import com.ixvoza.mCare.model.NotificationRepository;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.model.PushNotificationAction;

import kotlin.text.StringsKt;

import org.koin.java.KoinJavaComponent;

public final class PegaCampaignKt {
    private PegaCampaignKt() {
    }

    @Nullable
    public static final PegaCampaignContext buildInboundCampaign(@Nullable NbaNotification notification) {
        // A null notification and a notification without details both give null.
        CampaignDetails inboundCampaign = notification == null ? null : notification.getPegaDetails();
        if (inboundCampaign == null) {
            return null;
        }
        return new PegaCampaignContext(inboundCampaign, Direction.INBOUND);
    }

    @Nullable
    public static final PegaCampaignContext buildOutboundCampaign(@Nullable Bundle extras, @Nullable Product product) {
        // Get the external id from the push notification
        PushNotification pushNotification = null;
        String pushNotificationId = extras == null ? null : extras.getString("EXTRA_PUSH_CAMPAIGN_ID");
        if (pushNotificationId != null) {
            // Empty or whitespace-only ids count as absent, so no repository lookup happens for
            // them.
            String validPushNotificationId = StringsKt.isBlank(pushNotificationId) ? null : pushNotificationId;
            if (validPushNotificationId != null) {
                pushNotification = KoinJavaComponent.<NotificationRepository>get(NotificationRepository.class)
                        .getNotification(PushNotification.class, validPushNotificationId);
            }
        }
        PushNotificationAction action = pushNotification == null ? null : pushNotification.getAction();
        final String pushExternalId = action != null ? action.getExternalId() : null;

        CampaignDetails productPegaDetails = (product == null) ? null : product.getPegaDetails();
        final String pgaCampaignId = productPegaDetails == null ? null : productPegaDetails.getCampaignId();
        final String pgaCampaignContactId = productPegaDetails == null ? null : productPegaDetails.getCampaignContactId();
        final String pgaOfferName = productPegaDetails == null ? null : productPegaDetails.getOfferName();
        CampaignDetails pgaCampaign;
        // Prefer the push notification's external id when present
        if ((pushExternalId != null) && (!StringsKt.isBlank(pushExternalId))) {
            pgaCampaign = new CampaignDetails(
                    null,
                    pushExternalId,
                    pgaOfferName == null ? null : (StringsKt.isBlank(pgaOfferName) ? null : pgaOfferName),
                    null,
                    null
            );
        } else {
            String pgaValidCampaignId = pgaCampaignId == null ? null : (StringsKt.isBlank(pgaCampaignId) ? null : pgaCampaignId);
            String pgaValidCampaignContactId = pgaCampaignContactId == null ? null : (StringsKt.isBlank(pgaCampaignContactId) ? null : pgaCampaignContactId);
            // An offer name alone does not make a campaign. For example, a product with only
            // offerName "X" and blank ids yields null.
            if ((pgaValidCampaignId == null) && (pgaValidCampaignContactId == null)) {
                pgaCampaign = null;
            } else {
                pgaCampaign = new CampaignDetails(
                        pgaValidCampaignId,
                        pgaValidCampaignContactId,
                        pgaOfferName == null ? null : (StringsKt.isBlank(pgaOfferName) ? null : pgaOfferName),
                        null,
                        null
                );
            }
        }
        CampaignDetails outboundCampaign = pgaCampaign;
        return outboundCampaign != null
                ? new PegaCampaignContext(outboundCampaign, Direction.OUTBOUND)
                : null;
    }

    @Nullable
    public static PegaCampaignContext buildOutboundCampaignWithDefaults(Bundle bundle, Product product, int mask, Object obj) {
        // Bit value 2 in the mask replaces the product with null, so mask 2 or 3 drops it and mask
        // 0 or 1 keeps it.
        if ((mask & 2) != 0) {
            product = null;
        }
        return PegaCampaignKt.buildOutboundCampaign(bundle, product);
    }

    @Nullable
    public static final PegaCampaignContext getOutboundCampaign(@Nullable Bundle extras) {
        // Mask 2 drops the product, so the result depends only on the push notification named in
        // the extras.
        return buildOutboundCampaignWithDefaults(extras, null, 2, null);
    }
}
