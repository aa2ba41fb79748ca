// Stand-in for the feedback SDK's update notice (the SDK is not served): no update unless the
// session is told of one.
package com.norvavo.android.session.update;

import com.norvavo.android.app.Version;

public class UpdateInfo {
    public Version version;
    public String downloadUrl;

    public boolean isUpdateAvailable() {
        return version != null;
    }
}
