/*
 * Adapts an NbaOffer into the NotificationProduct shape. Most getters pass straight through to the
 * wrapped offer, while the constructor derives the campaign details and the read status once. Only
 * the constructor assigns the offer, so the campaign details and status reflect the offer's values
 * at that moment.
 */
package com.ixvoza.mCare.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.react.ReactChannel;

import java.util.Date;
import java.util.List;

public class NbaNotification extends NotificationProduct
{
    private final static String NBA_NOTIFICATION_TYPE = "nba";

    private NbaOffer nbaOffer;
    private CampaignDetails pegaDetails;

    public NbaNotification(@NonNull NbaOffer nbaOffer)
    {
        this.nbaOffer = nbaOffer;
        // The campaign details are built once from five offer fields and later serve as the source
        // of getId.
        this.pegaDetails = new CampaignDetails(nbaOffer.getCampaignId(), nbaOffer.getCampaignContactId(), nbaOffer.getOfferName(), nbaOffer.getIssue(), nbaOffer.getGroup());

        // Case-insensitive: "NEW" or "new" gives NEW; any other value, including null, gives READ.
        if ("NEW".equalsIgnoreCase(nbaOffer.getNotificationStatus()))
        {
            setNotificationStatusType(NotificationStatus.NEW);
        }
        else
        {
            setNotificationStatusType(NotificationStatus.READ);
        }

    }

    @Nullable
    @Override
    public String getBannerImage()
    {
        return nbaOffer.getBannerImageUrl();
    }

    @Override
    public Date getDate()
    {
        // Always null, so callers get no date for these notifications.
        return null;
    }

    @Override
    public String getId()
    {
        // The id is the string form of the CampaignDetails built in the constructor.
        return pegaDetails.toString();
    }

    @Override
    public String getImage()
    {
        return nbaOffer.getImageUrl();
    }

    @Override
    public String getLongDescription()
    {
        return nbaOffer.getLongDescription();
    }

    @Override
    public ReactChannel getMessageType()
    {
        return ReactChannel.PEGA;
    }

    @Override
    public String getName()
    {
        return nbaOffer.getDisplayName();
    }

    public NbaOffer getNbaOffer()
    {
        return nbaOffer;
    }

    @NonNull
    @Override
    public String getNotificationType()
    {
        return NBA_NOTIFICATION_TYPE;
    }

    public CampaignDetails getPegaDetails()
    {
        return pegaDetails;
    }

    public List<String> getProvisioningProduct()
    {
       return this.nbaOffer.getProvisioningProduct();
    }

    public float getRank()
    {
        // A null rank gives 0; otherwise longValue drops any fraction before the result widens to
        // float, e.g. a rank of 2.7 becomes 2.0.
        return this.nbaOffer.getRank() != null ? this.nbaOffer.getRank().longValue() : 0;
    }

    public List<ActivationAction> getResponseOptions()
    {
        return this.nbaOffer.getResponseOptions();
    }

    @Override
    public String getShortDescription()
    {
        return this.nbaOffer.getShortDescription();
    }


}
