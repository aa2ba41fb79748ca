/*
 * Keeps the change-plan banner views in step with a BannerViewModel. setBannerModel and the three
 * LiveData callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * snapshots and clears those bits, reads just the model values the bits call for, and applies them
 * to the seven views captured once in the constructor. The offering name, price and recurring
 * charge period come from LiveData and refresh on their own. Colours, drawable, message,
 * visibility and the expand state are plain getters that are re-read only when the model is
 * replaced or everything is invalidated.
 */
package com.lorrania.purchase.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.foundation.ui.currencytextview.CurrencyPosition;
import com.lorrania.foundation.ui.currencytextview.CurrencyTextCustomView;
import com.lorrania.foundation.utils.ImageUrlBindingAdapters;
import com.lorrania.purchase.BR2;
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig;
import com.lorrania.purchase.ui.changeplan.banner.BannerViewModel;
import com.lorrania.purchase.utils.BindingAdapters;
import com.lorrania.purchase.vo.Price;

public class ChangePlanBannerBindingImpl extends ChangePlanBannerBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * One bit per input: 0x1 offering name, 0x2 offering price and 0x4 recurring charge period
   * (LiveData slots 0 to 2), 0x8 the bannerModel variable, 0x10 invalidate all. It starts with
   * every bit set until the constructor's invalidateAll replaces it with 0x10.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final FrameLayout mboundView0;

  @NonNull
  private final AppCompatImageView mboundView1;

  @NonNull
  private final LinearLayout mboundView2;

  @NonNull
  private final MaterialTextView mboundView3;

  @NonNull
  private final LinearLayout mboundView4;

  @NonNull
  private final CurrencyTextCustomView mboundView5;

  @NonNull
  private final AppCompatTextView mboundView6;

  public ChangePlanBannerBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the inflated tree and returns the 7 tagged views in index order 0 to 6.
    // With sIncludes and sViewsWithIds null, there are no included layouts and no views found by
    // id alone.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ChangePlanBannerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 3 is the number of observable slots, one for each LiveData read from the model.
    super(bindingComponent, root, 3);
    this.mboundView0 = (FrameLayout) bindings[0];
    // Each captured view has the binding tag that mapBindings used cleared from it.
    this.mboundView0.setTag(null);
    this.mboundView1 = (AppCompatImageView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (MaterialTextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (LinearLayout) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (CurrencyTextCustomView) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (AppCompatTextView) bindings[6];
    this.mboundView6.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first executeBindings pass fills every view.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Every read and write of mDirtyFlags holds this lock, so a bit set by a callback during a
    // pass is not lost.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This is an assignment rather than an OR, because 0x10 alone is enough: every section
        // mask in executeBindings includes it.
        mDirtyFlags = 16L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the bannerModel id is accepted. Any other id returns false, so the caller can tell that
    // the value was not applied.
    if (BR2.bannerModel == variableId) {
      setBannerModel((BannerViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 is the name, 1 the price, 2
    // the recurring charge period.
    switch (localFieldId) {
      case 0 :
        return onTitleChanged((LiveData<String>) object, fieldId);
      case 1 :
        return onPriceChanged((LiveData<Price>) object, fieldId);
      case 2 :
        return onSubtitleChanged((LiveData<String>) object, fieldId);
    }
    return false;
  }

  private boolean onTitleChanged(LiveData<String> Title, int fieldId) {
    // Only a whole-object change (BR2._all) counts. Returning true makes the base class schedule a
    // rebind, while false drops the event.
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onPriceChanged(LiveData<Price> Price, int fieldId) {
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onSubtitleChanged(LiveData<String> Subtitle, int fieldId) {
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setBannerModel(@Nullable BannerViewModel BannerModel) {
    this.mBannerModel = BannerModel;
    // Bit 0x8 is in every section mask, so a new model, including null, re-reads all values.
    // notifyPropertyChanged informs listeners of this binding's own bannerModel property.
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR2.bannerModel);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are snapshotted and cleared under the lock. Changes that arrive while views are
    // being updated set fresh bits and lead to another pass instead of being wiped.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Reading the model once into a local means every section of this pass works on the same
    // model.
    BannerViewModel bannerModel = mBannerModel;
    String offeringNameValue;
    int textColorRes;
    int iconColor;
    int textColor;
    int expandedVisibility;
    int priceVisibility;
    String bannerMessage;
    Float priceValue;
    String recurringChargePeriodValue;
    String priceUnit;
    int offeringNameVisibility;
    Drawable bannerDrawable;
    int bannerVisibility;

    // 0x1f covers all five bits; when none is set, nothing is read and no view is touched.
    if ((dirtyFlags & 0x1fL) != 0) {
        // 0x19 is the name LiveData, the model and all. Example: a new offering name alone leaves
        // dirtyFlags at 0x1, so only this section and its apply step run. Both 0x1 & 0x18 and 0x1
        // & 0x1a are 0, so colours and price are left as they were.
        long offeringNameFlags = dirtyFlags & 0x19L;
        // Starts as GONE; the price section switches it to VISIBLE only when a Price is present.
        priceVisibility = View.GONE;
        if (offeringNameFlags != 0) {
            LiveData<String> offeringName;
            if (bannerModel != null) {
                // read bannerModel.offeringName
                offeringName = bannerModel.getOfferingName();
            } else {
                offeringName = null;
            }
            // Re-points observer slot 0 to the model's current LiveData, or drops it when there is
            // none, so later value changes come back through onTitleChanged. LiveData is observed
            // only while a lifecycle owner is set on the binding.
            updateLiveDataRegistration(0, offeringName);
            if (offeringName != null) {
                offeringNameValue = offeringName.getValue();
            } else {
                offeringNameValue = null;
            }
            boolean hasOfferingName = offeringNameValue != null;
            if (offeringNameFlags != 0) {
                dirtyFlags |= hasOfferingName ? 0x400L : 0x200L;
            }
            // A null name hides the text view; any non-null string, even an empty one, shows it.
            offeringNameVisibility = hasOfferingName ? View.VISIBLE : View.GONE;
        } else {
            // Placeholder values from skipped sections are never applied, because each apply step
            // below tests the same mask as its section.
            offeringNameVisibility = 0;
            offeringNameValue = null;
        }

        // 0x18 is the model and all. These values have no observer, so they refresh only when the
        // model is set again or everything is invalidated.
        long bannerFlags = dirtyFlags & 0x18L;
        if (bannerFlags != 0) {
            int iconColorRes;
            BannerConfig bannerConfig;
            if (bannerModel != null) {
                iconColorRes = bannerModel.getIconColor();
                bannerDrawable = bannerModel.resolveBannerDrawable(getRoot().getContext());
                bannerConfig = bannerModel.getBannerConfig();
                bannerMessage = bannerModel.getBannerMessage();
                textColorRes = bannerModel.getTextColor();
                bannerVisibility = bannerModel.getBannerVisibility();
            } else {
                textColorRes = 0;
                bannerVisibility = 0;
                iconColorRes = 0;
                bannerConfig = null;
                bannerDrawable = null;
                bannerMessage = null;
            }
            // The getters return colour resource ids, which ContextCompat resolves to colour ints
            // for setTextColor. The money view instead receives textColorRes unresolved through
            // its adapter.
            iconColor = ContextCompat.getColor(getRoot().getContext(), iconColorRes);
            textColor = ContextCompat.getColor(getRoot().getContext(), textColorRes);
            // read safeUnbox(bannerModel.bannerConfig.expand)
            boolean expanded = ViewDataBinding.safeUnbox(bannerConfig != null ? bannerConfig.getExpand() : null);
            if (bannerFlags != 0) {
                dirtyFlags |= expanded ? 0x100L : 0x80L;
            }
            // safeUnbox turns a missing config or a null expand into false, so the expanded block
            // is GONE unless expand is true.
            expandedVisibility = expanded ? View.VISIBLE : View.GONE;
        } else {
            textColorRes = 0;
            bannerVisibility = 0;
            iconColor = 0;
            textColor = 0;
            expandedVisibility = 0;
            bannerDrawable = null;
            bannerMessage = null;
        }

        // 0x1a is the price LiveData, the model and all.
        long priceFlags = dirtyFlags & 0x1aL;
        if (priceFlags != 0) {
            LiveData<Price> offeringPrice;
            if (bannerModel != null) {
                // read bannerModel.offeringPrice
                offeringPrice = bannerModel.getOfferingPrice();
            } else {
                offeringPrice = null;
            }
            // Slot 1 follows the model's current price LiveData, so its changes arrive through
            // onPriceChanged.
            updateLiveDataRegistration(1, offeringPrice);
            Price price;
            if (offeringPrice != null) {
                price = offeringPrice.getValue();
            } else {
                price = null;
            }
            // Value and unit are taken together. With no Price both stay null, and bindMoneyText
            // receives nulls.
            if (price != null) {
                priceValue = price.getValue();
                priceUnit = price.getUnit();
            } else {
                priceValue = null;
                priceUnit = null;
            }
            boolean hasPrice = price != null;
            if (priceFlags != 0) {
                dirtyFlags |= hasPrice ? 0x40L : 0x20L;
            }
            // Example: when a Price is present, the price row becomes VISIBLE. A null LiveData
            // value leaves the GONE set at the start of the pass.
            if (hasPrice) {
                priceVisibility = View.VISIBLE;
            }
        } else {
            priceVisibility = 0;
            priceValue = null;
            priceUnit = null;
        }

        // 0x1c is the recurring charge period LiveData, the model and all. Slot 2 follows
        // whichever LiveData the model currently returns.
        if ((dirtyFlags & 0x1cL) != 0) {
            LiveData<String> recurringChargePeriod;
            if (bannerModel != null) {
                // read bannerModel.recurringChargePeriod
                recurringChargePeriod = bannerModel.getRecurringChargePeriod();
            } else {
                recurringChargePeriod = null;
            }
            updateLiveDataRegistration(2, recurringChargePeriod);
            if (recurringChargePeriod != null) {
                recurringChargePeriodValue = recurringChargePeriod.getValue();
            } else {
                recurringChargePeriodValue = null;
            }
        } else {
            recurringChargePeriodValue = null;
        }
    } else {
        // No relevant bit is set, so these are defaults only and none of them is applied.
        priceUnit = null;
        bannerDrawable = null;
        textColorRes = 0;
        offeringNameVisibility = 0;
        priceVisibility = 0;
        bannerMessage = null;
        iconColor = 0;
        offeringNameValue = null;
        textColor = 0;
        expandedVisibility = 0;
        bannerVisibility = 0;
        recurringChargePeriodValue = null;
        priceValue = null;
    }

    // The apply steps reuse the section masks, so each view is written only when the data it shows
    // was re-read in this pass.
    if ((dirtyFlags & 0x18L) != 0) {
        this.mboundView1.setVisibility(bannerVisibility);
        ImageUrlBindingAdapters.bindImageUrl(this.mboundView1, bannerMessage, bannerDrawable, null);
        this.mboundView2.setVisibility(expandedVisibility);
        this.mboundView3.setTextColor(iconColor);
        BindingAdapters.bindMoneyTextColor(this.mboundView5, textColorRes);
        this.mboundView6.setTextColor(textColor);
    }
    if ((dirtyFlags & 0x19L) != 0) {
        TextViewBindingAdapter.setText(this.mboundView3, offeringNameValue);
        this.mboundView3.setVisibility(offeringNameVisibility);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
        this.mboundView4.setVisibility(priceVisibility);
        BindingAdapters.bindMoneyText(this.mboundView5, priceValue, priceUnit, CurrencyPosition.PREFIX);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
        TextViewBindingAdapter.setText(this.mboundView6, recurringChargePeriodValue);
    }
  }

  static {
    // No included layouts and no views found by id alone; every bound view is located through its
    // binding tag.
    sIncludes = null;
    sViewsWithIds = null;
  }
}
