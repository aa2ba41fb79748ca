/*
 * Holds a screen's title, description, sub-description, action buttons, screen type and a
 * local-fallback flag, and moves them between JSON and Android parcels. The screen type has two
 * JSON names, "screenType" and "type", that both map to one field. Parceling writes the fields in
 * a fixed order that the Parcel constructor reads back in the same order, so adding or reordering
 * a field needs matching changes in both places and in any subclass that appends values after
 * them.
 */
package com.ixvoza.mCare.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.ixvoza.mCare.model.types.OperationResultType;

import java.util.ArrayList;

/**
 * GENERIC ScreenContent class. It is used to display a set of texts and buttons that can trigger actionButtons.
 */
public class ScreenContent implements Parcelable
{
    private ArrayList<ActionButton> buttons;

    private GenericText description;

    private OperationResultType screenType;

    private GenericText subDescription;

    private GenericText title;

    /**
     * Defaults to false and crosses the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isLocalFallbackFromRequest;

    public ScreenContent()
    {
    }

    public ArrayList<ActionButton> getButtons()
    {
        return buttons;
    }

    @Nullable
    public GenericText getDescription()
    {
        return description;
    }

    /**
     * Both annotated getters return the same field, so serialized JSON carries the screen type
     * under both keys.
     */
    @JsonGetter("screenType")
    public OperationResultType getScreenType()
    {
        return this.screenType;
    }

    @Nullable
    public GenericText getSubDescription()
    {
        return subDescription;
    }

    @Nullable
    public GenericText getTitle()
    {
        return title;
    }

    @JsonGetter("type")
    public OperationResultType getType()
    {
        return this.screenType;
    }

    public boolean isLocalFallbackFromRequest()
    {
        return isLocalFallbackFromRequest;
    }

    public void setButtons(ArrayList<ActionButton> buttons)
    {
        this.buttons = buttons;
    }

    public void setDescription(GenericText description)
    {
        this.description = description;
    }

    public void setLocalFallbackFromRequest(boolean isLocalFallbackFromRequest)
    {
        this.isLocalFallbackFromRequest = isLocalFallbackFromRequest;
    }

    @JsonSetter("screenType")
    public void setScreenType(OperationResultType screenType)
    {
        this.screenType = screenType;
    }

    public void setSubDescription(GenericText subDescription)
    {
        this.subDescription = subDescription;
    }

    public void setTitle(GenericText title)
    {
        this.title = title;
    }

    /**
     * Whichever of setScreenType or setType runs last sets the value; with both keys in one JSON
     * object, the one read later wins.
     */
    @JsonSetter("type")
    public void setType(OperationResultType type)
    {
        this.screenType = type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.title, flags);
        dest.writeParcelable(this.description, flags);
        dest.writeParcelable(this.subDescription, flags);
        // Written as a typed list and rebuilt with ActionButton.CREATOR on the reading side.
        dest.writeTypedList(this.buttons);
        // screenType must be non-null here because toString is called on it;
        // OperationResultType.fromString turns the text back into a value.
        dest.writeString(this.screenType.toString());
        dest.writeByte(this.isLocalFallbackFromRequest ? (byte) 1 : (byte) 0);
    }

    /**
     * Protected so subclasses can call it first and then read their own trailing values from the
     * same parcel.
     */
    protected ScreenContent(Parcel in)
    {
        this.title = in.readParcelable(GenericText.class.getClassLoader());
        this.description = in.readParcelable(GenericText.class.getClassLoader());
        this.subDescription = in.readParcelable(GenericText.class.getClassLoader());
        this.buttons = in.createTypedArrayList(ActionButton.CREATOR);
        this.screenType = OperationResultType.fromString(in.readString());
        this.isLocalFallbackFromRequest = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ScreenContent> CREATOR = new Parcelable.Creator<ScreenContent>()
    {
        @Override
        public ScreenContent createFromParcel(Parcel source)
        {
            return new ScreenContent(source);
        }

        @Override
        public ScreenContent[] newArray(int size)
        {
            return new ScreenContent[size];
        }
    };
}
