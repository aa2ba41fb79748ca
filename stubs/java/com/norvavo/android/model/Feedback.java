// Stand-in for the feedback SDK's feedback record (the SDK is not served).
package com.norvavo.android.model;

public class Feedback {
    public int rating;
    public String description = "";
    public boolean screenshot;
}
