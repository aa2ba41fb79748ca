package com.ixvoza.netperform.event;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.util.Base64;

import com.sdk.core.SdkManager;
import com.sdk.notification.NotificationAction;

import org.json.JSONObject;

/**
 * Representation of an event from server
 */
public class NetPerformEvent implements Parcelable {

    /**
     * These fields are stored as set. The getters hide every field except type unless type is
     * NOTIFICATION, and that includes a null type.
     */
    private Type type;

    private String notificationTickerText;

    private String notificationTitle;

    private String notificationSummary;

    private String eventContent;

    private boolean notificationToneEnabled;

    private NotificationAction notificationActionDescription;

    /**
     * Possible types of server event
     */
    public enum Type {

        /**
         * Notification event - e.g. event that should be used to show some messages to the user
         */
        NOTIFICATION,

        /**
         * Questionnaire event - containing questions that are to be answered
         */
        QUESTIONNAIRE
    }

    /**
     * Creates a NetPerformEvent from Parcel
     * @param source Parcel
     */
    public NetPerformEvent(Parcel source) {
        // Reads must follow the exact order of writeToParcel: four strings, then type, the tone
        // byte and the action. Changing the order on one side only shifts every later read.
        this.notificationTickerText = source.readString();
        this.notificationTitle = source.readString();
        this.notificationSummary = source.readString();
        this.eventContent = source.readString();
        // type may be null. writeValue records a null and readValue returns it, so the
        // notification getters then give their empty fallbacks.
        this.type = (Type) source.readValue(Type.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false.
        this.notificationToneEnabled = source.readByte() != 0;
        this.notificationActionDescription = source.readParcelable(NotificationAction.class.getClassLoader());
    }

    /**
     * Fields stay null and the tone flag stays false until set. With type null, every notification
     * getter returns its fallback.
     */
    public NetPerformEvent() {

    }

    /**
     * Get type of event
     * @return Event type. See {@link Type} for list of possible types
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Notification ticker text that can be shown in system notifications.
     * If event is of type other that {@link Type#NOTIFICATION} this will always return empty string
     * @return String containing ticker text to be shown in system notification
     */
    public String getNotificationTickerText() {
        return type == Type.NOTIFICATION ? notificationTickerText : "";
    }

    public void setNotificationTickerText(String notificationTickerText) {
        this.notificationTickerText = notificationTickerText;
    }

    /**
     * Notification title that can be shown in system notifications
     * If event is of type other that {@link Type#NOTIFICATION} this will always return empty string
     * @return String containing title to be shown in system notification
     */
    public String getNotificationTitle() {
        return type == Type.NOTIFICATION ? notificationTitle : "";
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    /**
     * Summary of a notification message that can be shown in system notifications
     * If event is of type other that {@link Type#NOTIFICATION} this will always return empty string
     * @return String containing summary to be shown in system notification
     */
    public String getNotificationSummary() {
        return type == Type.NOTIFICATION ? notificationSummary : "";
    }

    public void setNotificationSummary(String notificationSummary) {
        this.notificationSummary = notificationSummary;
    }

    /**
     * Content of the notification event. For more information, see {@link Type#NOTIFICATION}
     * If event is of type other that {@link Type#NOTIFICATION} this will always return empty string
     * @return String containing notification content to be shown in system notification
     */
    public String getEventContent() {
        return type == Type.NOTIFICATION ? eventContent : "";
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    /**
     * Should a tone be played when showing notification
     * If event is of type other that {@link Type#NOTIFICATION} this will always return false
     * @return boolean containing value of setting whatever to show tone when notification is shown
     */
    public boolean isNotificationToneEnabled() {
        return type == Type.NOTIFICATION && notificationToneEnabled;
    }

    public void setNotificationToneEnabled(boolean notificationToneEnabled) {
        this.notificationToneEnabled = notificationToneEnabled;
    }

    /**
     * Get notification action object that should be handled by the app's code
     * @return A NotificationAction object that contain notification actions to be handled
     */
    @Nullable
    public NotificationAction getNotificationActionDescription() {
        return type == Type.NOTIFICATION ? notificationActionDescription : null;
    }

    public void setNotificationActionDescription(NotificationAction notificationActionDescription) {
        this.notificationActionDescription = notificationActionDescription;
    }

    /**
     * Sends the Base64 encoded content of a questionnaire event to the server.
     */
    public void sendEventToServer() {
        // Sends nothing, and reports nothing, unless event upload is enabled, the type is
        // QUESTIONNAIRE and the content is a JSON object with a qnn key.
        if (SdkManager.getSettings().isEventUploadEnabled()) {
            if (getType() == NetPerformEvent.Type.QUESTIONNAIRE) {
                // This reads the field rather than getEventContent(), because the getter returns
                // "" for every non-NOTIFICATION type, QUESTIONNAIRE included.
                if (containsQnn(eventContent)) {
                    StringBuilder eventString = new StringBuilder();
                    eventString.append("QuestionaireTickets{");

                    // NO_WRAP keeps the Base64 text on a single line between the braces.
                    // getBytes() uses the platform default charset.
                    eventString.append(new String(Base64.encode(eventContent.getBytes(), Base64.NO_WRAP)));

                    eventString.append("}");
                    SdkManager.getInstance().sendEvent(eventString);
                }
            }
        }
    }

    private boolean containsQnn(String s) {
        try {
            // Null content, non-JSON text and a top-level JSON array all end in the catch, so only
            // a JSON object holding qnn counts.
            return new JSONObject(s).has("qnn");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *  @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}..
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.notificationTickerText);
        dest.writeString(this.notificationTitle);
        dest.writeString(this.notificationSummary);
        dest.writeString(this.eventContent);
        dest.writeValue(this.type);
        dest.writeByte((byte) (this.notificationToneEnabled ? 1 : 0));
        // flags is passed through so the nested action is written with the same flags.
        dest.writeParcelable(this.notificationActionDescription, flags);
    }

    /**
     * Parcelable Creator&lt;NetPerformEvent&gt; that will be used to convert parcels to NetPerformEvent object
     */
    public static final Parcelable.Creator<NetPerformEvent> CREATOR = new Creator<NetPerformEvent>() {

        @Override
        public NetPerformEvent createFromParcel(Parcel source) {
            return new NetPerformEvent(source);
        }

        @Override
        public NetPerformEvent[] newArray(int size) {
            return new NetPerformEvent[size];
        }
    };
}
