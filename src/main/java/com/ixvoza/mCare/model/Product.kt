/*
 * Holds one product or subscription offer as mutable nullable fields, filled by JSON mapping, by
 * the two factory methods in the companion object, or by rebuilding it from a Parcel. The
 * factories start from the no-argument constructor and copy fields from a TariffDetailsResponse or
 * an Offer. For a campaign Offer they also derive dates, whether it can be subscribed, and an
 * activation type. writeToParcel and ProductCreator.createFromParcel share one wire layout: fields
 * in a fixed order, and most nullable non-string values preceded by a 0/1 presence int. Any change
 * to one side must be mirrored in the other and in the full constructor's parameter order.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.ixvoza.mCare.model.responses.TariffDetailsResponse
import com.ixvoza.mCare.model.types.ActivationType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.utils.StringUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements both Serializable and Parcelable, so every nested object it stores must support
 * whichever mechanism its field is written with in writeToParcel.
 */
class Product : Serializable, Parcelable {

    var currency: String? = null
    var longDescription: String? = null
    /**
     * Elements are written to a Parcel one by one with writeSerializable, so each must be
     * Serializable or null for the cast in writeToParcel to succeed.
     */
    var longDescriptionWeb: MutableList<Any?>? = null
    var productID: String? = null
    var productImageThumbUrl: String? = null
    var productImageUrl: String? = null
    var productName: String? = null
    var shortDescription: String? = null
    var shortName: String? = null
    /**
     * Nested products are parcelled recursively with this same layout.
     */
    var shortProducts: MutableList<Product>? = null
    /**
     * Defaults to 0, not null, so a product built with the no-argument constructor writes presence
     * flag 1 followed by 0 for this field.
     */
    var subscriptionPrice: Int? = 0
    var type: String? = null
    var detailActivationType: String? = null
    var activationType: String? = null
    var characteristics: SubscriptionOffer? = null
    var parentClassId: String? = null
    var renewDate: Date? = null
    /**
     * Boolean flags default to false but may be set to null; the isX accessors below turn null
     * into false.
     */
    var subscribable: Boolean? = false
    var subscribed: Boolean? = false
    var subscriptionStartDate: Date? = null
    var subscriptionInterval: MutableList<String>? = null
    var renewFlag: Boolean? = false
    var subscriptionEndDate: Date? = null
    var tariffBundles: List<TariffBundle>? = null
    var tariffDetails: TariffDetails? = null
    var refURI: String? = null
    var oneTimeCharge: Boolean? = false
    var priceTag: String? = null
    var mgmDetails: Offer? = null
    var isPersonalizedPlan: Boolean? = null
    var isYouTariff: Boolean? = null
    var flashOffer: Boolean? = null
    var paymentFrequency: Int? = null
    var pegaDetails: CampaignDetails? = null
    var postpaid: Boolean? = null

    /**
     * Computed once, on first access, from the value of type at that moment; later changes to type
     * are not reflected. JsonIgnore on the getter keeps this derived value out of Jackson output.
     */
    @get:JsonIgnore
    val typeEnum: ProductType by lazy { ProductType.fromString(type) }


    /**
     * Positional parameter order is relied on by ProductCreator.createFromParcel; reordering or
     * inserting parameters requires updating that call.
     */
    constructor(
        currency: String? = null,
        longDescription: String? = null,
        longDescriptionWeb: MutableList<Any?>? = null,
        productID: String? = null,
        productImageThumbUrl: String? = null,
        productImageUrl: String? = null,
        productName: String? = null,
        shortDescription: String? = null,
        shortName: String? = null,
        shortProducts: MutableList<Product>? = null,
        subscriptionPrice: Int? = 0,
        type: String? = null,
        detailActivationType: String? = null,
        activationType: String? = null,
        characteristics: SubscriptionOffer? = null,
        parentClassId: String? = null,
        renewDate: Date? = null,
        subscribable: Boolean? = false,
        subscribed: Boolean? = false,
        subscriptionStartDate: Date? = null,
        subscriptionInterval: MutableList<String>? = null,
        renewFlag: Boolean? = false,
        subscriptionEndDate: Date? = null,
        tariffBundles: List<TariffBundle>? = null,
        tariffDetails: TariffDetails? = null,
        refURI: String? = null,
        oneTimeCharge: Boolean? = false,
        priceTag: String? = null,
        mgmDetails: Offer? = null,
        isPersonalizedPlan: Boolean? = null,
        isYouTariff: Boolean? = null,
        flashOffer: Boolean? = null,
        paymentFrequency: Int? = null,
        pegaDetails: CampaignDetails? = null,
        postpaid: Boolean? = null
    ) {
        this.currency = currency
        this.longDescription = longDescription
        this.longDescriptionWeb = longDescriptionWeb
        this.productID = productID
        this.productImageThumbUrl = productImageThumbUrl
        this.productImageUrl = productImageUrl
        this.productName = productName
        this.shortDescription = shortDescription
        this.shortName = shortName
        this.shortProducts = shortProducts
        this.subscriptionPrice = subscriptionPrice
        this.type = type
        this.detailActivationType = detailActivationType
        this.activationType = activationType
        this.characteristics = characteristics
        this.parentClassId = parentClassId
        this.renewDate = renewDate
        this.subscribable = subscribable
        this.subscribed = subscribed
        this.subscriptionStartDate = subscriptionStartDate
        this.subscriptionInterval = subscriptionInterval
        this.renewFlag = renewFlag
        this.subscriptionEndDate = subscriptionEndDate
        this.tariffBundles = tariffBundles
        this.tariffDetails = tariffDetails
        this.refURI = refURI
        this.oneTimeCharge = oneTimeCharge
        this.priceTag = priceTag
        this.mgmDetails = mgmDetails
        this.isPersonalizedPlan = isPersonalizedPlan
        this.isYouTariff = isYouTariff
        this.flashOffer = flashOffer
        this.paymentFrequency = paymentFrequency
        this.pegaDetails = pegaDetails
        this.postpaid = postpaid
    }

    /**
     * Leaves every field at its declared default; the factory methods start from this and
     * overwrite only what they copy.
     */
    constructor() {}


    /**
     * Accepts the flag as text; a null result from StringUtils.parseBoolean is stored as false, so
     * renewFlag never becomes null through this setter.
     */
    fun setRenewFlag(flag: String) {
        this.renewFlag = StringUtils.parseBoolean(flag) ?: false
    }

    /**
     * Writes longDescription, not shortDescription.
     */
    fun setDescription(description: String) {
        this.longDescription = description
    }

    /**
     * Null-safe read of renewFlag: null is reported as false.
     */
    fun isRenewFlag(): Boolean {
        return renewFlag ?: false
    }

    fun isSubscribable(): Boolean {
        return subscribable ?: false
    }

    fun isSubscribed(): Boolean {
        return subscribed ?: false
    }

    companion object {

        /**
         * Android locates a Parcelable's creator through a static CREATOR field, which JvmField
         * exposes as a plain static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = ProductCreator()

        @JvmStatic
        fun fromProductInfoResponse(productInfoResponse: TariffDetailsResponse): Product {
            val product = Product()
            product.shortDescription = productInfoResponse.shortDescription
            product.productName = productInfoResponse.name
            product.longDescription = productInfoResponse.description
            product.tariffBundles = productInfoResponse.tariffBundles
            product.tariffDetails = productInfoResponse.tariffDetails
            return product
        }

        @JvmStatic
        fun fromMemberGetMemberCampaignResponse(campaign: Offer): Product {
            val product = Product()
            // A null campaign id leaves productID null instead of the text "null".
            product.productID = campaign.id?.toString()
            product.productName = campaign.name
            product.productImageUrl = campaign.bannerUrl
            // Newlines become HTML line breaks, e.g. "a\nb" becomes "a<br/>b"; a null description
            // stays null.
            product.longDescription = campaign.description?.replace("\n", "<br/>")
            product.mgmDetails = campaign
            // The date pattern is parsed in the device's default time zone and locale; a new
            // formatter is created per call because SimpleDateFormat is not thread-safe.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Any exception from parsing, such as a missing or malformed startDate, leaves the
            // start date null instead of failing the whole mapping.
            product.subscriptionStartDate = try {
                dateFormat.parse(campaign.startDate)
            } catch (e: Exception) {
                null
            }
            // The end date string parses to midnight of that day and is then moved to 23:59:59
            // local time, so the campaign stays open through its whole last day.
            product.subscriptionEndDate =
                    try {
                        val calendar = Calendar.getInstance()
                        // The !! turns a null parse result into an exception, which the catch
                        // below maps to a null end date.
                        calendar.timeInMillis = dateFormat.parse(campaign.endDate)!!.time
                        // at the end of the last day the campaign is available
                        calendar.set(Calendar.HOUR_OF_DAY, 23)
                        calendar.set(Calendar.MINUTE, 59)
                        calendar.set(Calendar.SECOND, 59)
                        calendar.time
                    } catch (e: Exception) {
                        null
                    }

            // Subscribable while the end moment is still in the future; with no usable end date
            // the elvis yields true. The start date is not checked here.
            product.subscribable =
                    product.subscriptionEndDate?.after(Calendar.getInstance().time) ?: true
            // Sets type before typeEnum has been read, so the lazy value is derived from this
            // string on first access.
            product.type = ProductType.MEMBER_GET_MEMBER.responseName
            // When the campaign names an activation type, it is normalised through ActivationType
            // and stored both on the product and in a fresh SubscriptionOffer as characteristics;
            // otherwise both stay null.
            campaign.activationType?.let {
                val activationType = ActivationType.fromString(it)
                product.activationType = activationType.toString()
                val subscriptionOffer = SubscriptionOffer()
                subscriptionOffer.activationtype = activationType.toString()
                product.characteristics = subscriptionOffer
            }
            return product
        }
    }

    /**
     * Zero means the parcelled content carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Write order here is the contract with createFromParcel: every value written must be read
     * back at the same position with the matching read call.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(this.currency)

        out.writeString(this.longDescription)

        // Lists use presence int, then size, then elements. An empty list writes 1, 0, while null
        // writes only 0, so empty and null survive the round trip as different values.
        if (this.longDescriptionWeb == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.longDescriptionWeb?.let {
                out.writeInt(it.size)
                for (serializable in it) {
                    out.writeSerializable(serializable as Serializable?)
                }
            }
        }

        out.writeString(this.productID)

        out.writeString(this.productImageThumbUrl)

        out.writeString(this.productImageUrl)

        out.writeString(this.productName)

        out.writeString(this.shortDescription)

        out.writeString(this.shortName)

        // Each nested product writes its full layout inline, immediately after the size.
        if (this.shortProducts == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.shortProducts?.let {
                out.writeInt(it.size)
                for (w in it) {
                    w.writeToParcel(out, flags)
                }
            }
        }

        // For Int values, 250 is written as 1 then 250, and null as 0 alone.
        if (this.subscriptionPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.subscriptionPrice?.let {
                out.writeInt(it)
            }
        }

        out.writeString(this.type)

        out.writeString(this.detailActivationType)

        out.writeString(this.activationType)

        // writeSerializable accepts null itself, so characteristics and the Date fields need no
        // presence flag.
        out.writeSerializable(this.characteristics)

        out.writeString(this.parentClassId)

        out.writeSerializable(this.renewDate)

        // For Boolean values, true is written as 1,1, false as 1,0 and null as 0.
        if (this.subscribable == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.subscribable?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        if (this.subscribed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.subscribed?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        out.writeSerializable(this.subscriptionStartDate)

        // writeStringList also encodes null itself; the reader uses createStringArrayList to
        // match.
        out.writeStringList(this.subscriptionInterval)

        if (this.renewFlag == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.renewFlag?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        out.writeSerializable(this.subscriptionEndDate)

        // Bundles are written one by one with writeSerializable, and the reader casts each back to
        // TariffBundle.
        if (this.tariffBundles == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.tariffBundles?.let {
                out.writeInt(it.size)
                for (w in it) {
                    out.writeSerializable(w)
                }
            }
        }

        // Nested Parcelables are written with their own writeToParcel after the flag, and are read
        // back through their CREATOR, so their layouts are nested inside this one.
        if (this.tariffDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.tariffDetails?.let {
                it.writeToParcel(out, flags)
            }
        }

        out.writeString(this.refURI)

        if (this.oneTimeCharge == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.oneTimeCharge?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        out.writeString(this.priceTag)

        // The campaign Offer set by fromMemberGetMemberCampaignResponse is nested here with the
        // same flag-then-content scheme.
        if (this.mgmDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.mgmDetails?.let {
                it.writeToParcel(out, flags)
            }
        }

        if (this.isPersonalizedPlan == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.isPersonalizedPlan?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        if (this.isYouTariff == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.isYouTariff?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        if (this.flashOffer == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.flashOffer?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }

        if (this.paymentFrequency == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.paymentFrequency?.let {
                out.writeInt(it)
            }
        }

        // Campaign details follow the same flag-then-content scheme, read back by
        // CampaignDetails.CREATOR.
        if (this.pegaDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.pegaDetails?.let {
                it.writeToParcel(out, flags)
            }
        }

        if (this.postpaid == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.postpaid?.let {
                out.writeInt(if (it) 1 else 0)
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, then builds the product through
     * the full constructor.
     */
    class ProductCreator : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {

            val currency: String? = parcel.readString()

            val longDescription: String? = parcel.readString()

            val longDescriptionWeb: ArrayList<Any?>?

            val longDescriptionWebExists = parcel.readInt()
            // A nonzero flag means a size int follows; the list is pre-sized to it and filled with
            // that many readSerializable results.
            longDescriptionWeb = if (longDescriptionWebExists != 0) {
                val longDescriptionWebSize = parcel.readInt()
                ArrayList<Any?>(longDescriptionWebSize).apply {
                    for (i in 0 until longDescriptionWebSize) {
                        add(parcel.readSerializable())
                    }
                }
            } else
                null

            val productID: String? = parcel.readString()

            val productImageThumbUrl: String? = parcel.readString()

            val productImageUrl: String? = parcel.readString()

            val productName: String? = parcel.readString()

            val shortDescription: String? = parcel.readString()

            val shortName: String? = parcel.readString()

            val shortProducts: ArrayList<Product>?

            val shortProductsExists = parcel.readInt()
            shortProducts = if (shortProductsExists != 0) {
                val shortProductsSize = parcel.readInt()
                ArrayList<Product>(shortProductsSize).apply {
                    for (i in 0 until shortProductsSize) {
                        // Recursive read of a nested product, consuming its whole layout before
                        // the next element.
                        add(Product.CREATOR.createFromParcel(parcel))
                    }
                }
            } else
                null

            val subscriptionPrice: Int?

            val subscriptionPriceExists = parcel.readInt()
            // A flag of 0 means nothing more was written for this field, so no value int is
            // consumed.
            subscriptionPrice = if (subscriptionPriceExists == 0) null else {
                parcel.readInt()
            }

            val type: String? = parcel.readString()

            val detailActivationType: String? = parcel.readString()

            val activationType: String? = parcel.readString()

            // Nullable cast, so a null written by writeSerializable comes back as null.
            val characteristics: SubscriptionOffer? = parcel.readSerializable() as SubscriptionOffer?

            val parentClassId: String? = parcel.readString()

            val renewDate: Date? = parcel.readSerializable() as Date?

            val subscribable: Boolean?

            val subscribableExists = parcel.readInt()
            subscribable = if (subscribableExists == 0) null else {
                // Any nonzero value decodes to true.
                parcel.readInt() != 0
            }

            val subscribed: Boolean?

            val subscribedExists = parcel.readInt()
            subscribed = if (subscribedExists == 0) null else {
                parcel.readInt() != 0
            }

            val subscriptionStartDate: Date? = parcel.readSerializable() as Date?

            val subscriptionInterval: ArrayList<String>? = parcel.createStringArrayList()

            val renewFlag: Boolean?

            val renewFlagExists = parcel.readInt()
            renewFlag = if (renewFlagExists == 0) null else {
                parcel.readInt() != 0
            }

            val subscriptionEndDate: Date? = parcel.readSerializable() as Date?

            val tariffBundles: ArrayList<TariffBundle>?

            val tariffBundlesExists = parcel.readInt()
            tariffBundles = if (tariffBundlesExists != 0) {
                val tariffBundlesSize = parcel.readInt()
                ArrayList<TariffBundle>(tariffBundlesSize).apply {
                    for (i in 0 until tariffBundlesSize) {
                        // Non-null cast: each element must come back as a TariffBundle.
                        add(parcel.readSerializable() as TariffBundle)
                    }
                }
            } else
                null

            val tariffDetails: TariffDetails?

            val tariffDetailsExists = parcel.readInt()
            tariffDetails = if (tariffDetailsExists == 0) null else {
                TariffDetails.CREATOR.createFromParcel(parcel)
            }

            val refURI: String? = parcel.readString()

            val oneTimeCharge: Boolean?

            val oneTimeChargeExists = parcel.readInt()
            oneTimeCharge = if (oneTimeChargeExists == 0) null else {
                parcel.readInt() != 0
            }

            val priceTag: String? = parcel.readString()

            val mgmDetails: Offer?

            val mgmDetailsExists = parcel.readInt()
            mgmDetails = if (mgmDetailsExists == 0) null else {
                Offer.CREATOR.createFromParcel(parcel)
            }

            val isPersonalizedPlan: Boolean?

            val isPersonalizedPlanExists = parcel.readInt()
            isPersonalizedPlan = if (isPersonalizedPlanExists == 0) null else {
                parcel.readInt() != 0
            }

            val isYouTariff: Boolean?

            val isYouTariffExists = parcel.readInt()
            isYouTariff = if (isYouTariffExists == 0) null else {
                parcel.readInt() != 0
            }

            val flashOffer: Boolean?

            val flashOfferExists = parcel.readInt()
            flashOffer = if (flashOfferExists == 0) null else {
                parcel.readInt() != 0
            }

            val paymentFrequency: Int?

            val paymentFrequencyExists = parcel.readInt()
            paymentFrequency = if (paymentFrequencyExists == 0) null else {
                parcel.readInt()
            }

            val pegaDetails: CampaignDetails?

            val pegaDetailsExists = parcel.readInt()
            pegaDetails = if (pegaDetailsExists == 0) null else {
                CampaignDetails.CREATOR.createFromParcel(parcel)
            }

            val postpaid: Boolean?

            val postpaidExists = parcel.readInt()
            postpaid = if (postpaidExists == 0) null else {
                parcel.readInt() != 0
            }

            // Arguments are positional and many share a type, such as the Boolean? and String?
            // runs, so a swapped pair would still compile while silently exchanging field values.
            return Product(currency, longDescription, longDescriptionWeb, productID,
                    productImageThumbUrl, productImageUrl, productName, shortDescription,
                    shortName, shortProducts, subscriptionPrice, type, detailActivationType,
                    activationType, characteristics, parentClassId, renewDate, subscribable,
                    subscribed, subscriptionStartDate, subscriptionInterval, renewFlag,
                    subscriptionEndDate, tariffBundles, tariffDetails, refURI, oneTimeCharge,
                    priceTag, mgmDetails, isPersonalizedPlan, isYouTariff, flashOffer,
                    paymentFrequency, pegaDetails, postpaid)
        }

        /**
         * Required by Parcelable.Creator for arrays of this type; slots start as null.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }

    }


}
