/*
 * Describes a text by an i18n key, optional replacement entries and an optional deeplink. toString
 * resolves the key through StringUtils and substitutes the replacements into the result. The
 * object can be built by Jackson from the JSON names shown on the fields, or passed as a Parcel.
 * equals and hashCode both use the resolved text and the deeplink, not the raw key, so the two
 * agree.
 */
package com.ixvoza.mCare.model;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixvoza.mCare.model.types.TextPlaceholder;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class GenericText implements Parcelable {

    public static final Creator<GenericText> CREATOR = new Creator<GenericText>() {
        public GenericText createFromParcel(Parcel source) {
            return new GenericText(source);
        }

        public GenericText[] newArray(int size) {
            return new GenericText[size];
        }
    };
    @JsonProperty("deeplink")
    private String deeplink;
    @JsonProperty("i18nKey")
    private String mKey;
    /**
     * Maps each tag found in the resolved text to its value. Whether the value is formatted, used
     * as it is, or looked up as another key is decided in toString.
     */
    @JsonProperty("textReplacements")
    private Map<String, String> mTextReplacements;

    public GenericText() {
    }

    public GenericText(String key) {
        this.mKey = key;
    }

    /**
     * Parcel layout: key, entry count, then key and value strings pairwise, then deeplink. It must
     * match writeToParcel.
     */
    protected GenericText(Parcel in) {
        this.mKey = in.readString();
        int mTextReplacementsSize = in.readInt();
        this.mTextReplacements = new HashMap(mTextReplacementsSize);

        for (int i = 0; i < mTextReplacementsSize; ++i) {
            String key = in.readString();
            String value = in.readString();
            this.mTextReplacements.put(key, value);
        }

        this.deeplink = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof GenericText) {
            GenericText genericText = (GenericText) obj;
            // Two texts with different keys are equal when their deeplinks match and their keys
            // resolve to the same final string. Texts that resolve to no string both become ""
            // here.
            if (!TextUtils.equals(genericText.getDeeplink(), this.getDeeplink())) {
                return false;
            } else {
                return genericText.toString().equals(this.toString());
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the resolved text, as equals compares it, and mixes in the deeplink with the
        // usual 31 multiplier.
        int result = this.toString().hashCode();
        result = 31 * result + (this.getDeeplink() != null ? this.getDeeplink().hashCode() : 0);
        return result;
    }

    public String getDeeplink() {
        return this.deeplink;
    }

    public String getKey() {
        return this.mKey;
    }

    public Map<String, String> getTextReplacements() {
        return this.mTextReplacements;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setTextReplacements(Map<String, String> textReplacements) {
        this.mTextReplacements = textReplacements;
    }

    // Resolves the text for the key and substitutes each replacement tag in it
    public String toString() {
        String returnText = StringUtils.getText(this.getKey());
        // If the key is empty, or resolves to no text, the result is "" and the replacements are
        // ignored.
        if (returnText != null && !TextUtils.isEmpty(this.getKey())) {
            if (this.getTextReplacements() != null) {
                try {
                    // The map is iterated in its own order, so when one tag's substituted value
                    // contains another tag, the result depends on that order.
                    Iterator iterator = this.getTextReplacements().entrySet().iterator();

                    while (iterator.hasNext()) {
                        Entry<String, String> entry = (Entry) iterator.next();
                        if (entry.getKey() != null && entry.getValue() != null) {
                            TextPlaceholder tag = TextPlaceholder.fromString(entry.getKey());
                            // A known placeholder gets a tag-specific format. An unknown tag with
                            // a literal value is inserted as is. An unknown tag with any other
                            // value has that value looked up as a text key and inserts the
                            // looked-up text.
                            if (tag != TextPlaceholder._UNKNOWN) {
                                returnText = returnText.replace(entry.getKey(), StringUtils.formatReplacement(tag, entry.getValue()));
                            } else if (StringUtils.isLiteralText(entry.getValue())) {
                                returnText = returnText.replace(entry.getKey(), entry.getValue());
                            } else {
                                returnText = returnText.replace(entry.getKey(), StringUtils.getText(entry.getValue()));
                            }
                        } else {
                            AppLogger.logDebug(MCARE, "This replacement is invalid! tag[" + entry.getKey() + "] value[" + entry.getValue() + "]");
                        }
                    }
                } catch (Exception e) {
                    // Replacements already made before the failure stay in returnText, which is
                    // still returned below.
                    AppLogger.logErrorWithThrowable(MCARE, "Exception in GenericText building ", e);
                }
            } else {
                AppLogger.logDebug(MCARE, "This GenericText has no text replacement");
            }

            return returnText;
        } else {
            AppLogger.logDebug(MCARE, "This GenericText has no text for this textkey or no textkey");
            return "";
        }
    }

    public Spanned toStringHTML() {
        String text = this.toString();
        // Parses the resolved text as HTML, so tags inside localized strings or replacement values
        // become spans.
        return Html.fromHtml(text);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mKey);
        if (this.mTextReplacements == null) {
            // A null map is replaced with an empty one on the object itself. After parceling,
            // getTextReplacements returns an empty map instead of null.
            this.mTextReplacements = new HashMap();
        }

        dest.writeInt(this.mTextReplacements.size());
        Iterator iterator = this.mTextReplacements.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, String> enty = (Entry) iterator.next();
            dest.writeString(enty.getKey());
            dest.writeString(enty.getValue());
        }

        dest.writeString(this.deeplink);
    }
}
