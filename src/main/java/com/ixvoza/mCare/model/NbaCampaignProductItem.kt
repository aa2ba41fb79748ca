package com.ixvoza.mCare.model

/**
 * Adapts a NotificationProduct to the ProductInfo contract by forwarding its fields, uses the
 * short description as the short name and reports a subscription price of zero.
 */
class NbaCampaignProductItem(val nbaCampaignProduct: NotificationProduct) : ProductInfo() {
    override fun getDescription(): String = nbaCampaignProduct.longDescription
    override fun getId(): String = nbaCampaignProduct.id
    override fun getImageUrl(): String = nbaCampaignProduct.image
    override fun getName(): String = nbaCampaignProduct.name
    override fun getShortName(): String = nbaCampaignProduct.shortDescription
    override fun getSubscriptionPrice(): Int = 0
}
