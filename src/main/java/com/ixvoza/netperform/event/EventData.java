/*
 * Holds one event's text fields, type, active flag, a NotificationAction and a url, and moves them
 * between components as a Parcelable. Fields are filled through the no-argument constructor and
 * setters. writeToParcel flattens them, and CREATOR rebuilds an instance through the Parcel
 * constructor, which must read values in exactly the order they were written.
 */
package com.ixvoza.netperform.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.tm.tasks.config.NotificationAction;

public class EventData implements Parcelable {

    /**
     * Kind of event, carried through the parcel by writeValue and readValue.
     */
    public enum EventType {
        NOTIFICATION, QUESTIONNAIRE
    }

    private String title;
    private String message;
    private String category;
    private String details;
    private EventType type;
    private boolean active;
    private NotificationAction carrier;
    private String url;

    public EventData() {
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setCarrier(NotificationAction carrier) {
        this.carrier = carrier;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(category);
        dest.writeString(details);
        dest.writeValue(type);
        // active travels as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeParcelable(carrier, flags);
        dest.writeString(url);
    }

    public EventData(Parcel in) {
        title = in.readString();
        message = in.readString();
        category = in.readString();
        details = in.readString();
        // The class loader lets readValue rebuild the enum value, and a null type written by
        // writeValue comes back as null.
        type = (EventType) in.readValue(EventType.class.getClassLoader());
        active = in.readByte() != 0;
        carrier = in.readParcelable(NotificationAction.class.getClassLoader());
        url = in.readString();
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };


}
