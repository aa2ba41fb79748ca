/*
 * Describes a button as a label text, an action string and a style, and carries it between Android
 * components as a Parcel. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order: label, then type, then action. The nested ButtonType enum lets Jackson read a
 * style name from any of its aliases, ignoring case.
 */
package com.ixvoza.mCare.model;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class ActionButton implements Parcelable {
    /**
     * Reserved action strings that a button's action can hold in place of some other action.
     */
    public static String ACTION_CLOSE = "action:close";
    public static String ACTION_GO_BACK = "action:back";
    public static final Creator<ActionButton> CREATOR = new Creator<ActionButton>() {
        public ActionButton createFromParcel(Parcel source) {
            return new ActionButton(source);
        }

        public ActionButton[] newArray(int size) {
            return new ActionButton[size];
        }
    };
    private String action;
    private GenericText label;
    private ButtonType type;

    public ActionButton() {
    }

    private ActionButton(Parcel in) {
        // Reads in the same order writeToParcel writes: label, then type, then action.
        this.label = (GenericText) in.readParcelable(GenericText.class.getClassLoader());
        int tmpType = in.readInt();
        // -1 marks a null type. Any other value is an ordinal, so reordering the enum constants
        // changes what a stored parcel decodes to.
        this.type = tmpType == -1 ? null : ButtonType.values()[tmpType];
        this.action = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return this.action;
    }

    public GenericText getLabel() {
        return this.label;
    }

    public ButtonType getType() {
        return this.type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(GenericText label) {
        this.label = label;
    }

    public void setType(ButtonType type) {
        this.type = type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.label, flags);
        // The ordinal is written in place of the name. The constructor turns -1 back into null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.action);
    }

    public enum ButtonType {
        /**
         * main accepts both "main" and "primary". The first alias of each constant is its
         * canonical name.
         */
        main("main", "primary"), secondary("secondary");

        private final String[] mButtonTypeString;

        ButtonType(String... buttonTypeString) {
            mButtonTypeString = buttonTypeString;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the canonical alias, so main prints as "main" even when it was parsed from
            // "primary".
            return mButtonTypeString[0];
        }

        @JsonCreator
        public static ButtonType fromString(String text) {
            // Checks every alias of every constant, ignoring case. For example, "PRIMARY" matches
            // main's second alias.
            for (ButtonType button : ButtonType.values()) {
                for (String value : button.mButtonTypeString) {
                    if (value != null && value.equalsIgnoreCase(text)) {
                        return button;
                    }
                }
            }
            // A null or unmatched text matches no alias, so it ends here and falls back to
            // secondary, not null.
            AppLogger.logWarning(MCARE, "Unknown button type: " + text);
            return ButtonType.secondary;
        }
    }
}
