// Stand-in for the feedback SDK's app status of a session (the SDK is not served).
package com.norvavo.android.session;

import com.norvavo.android.session.update.UpdateInfo;

public class AppStatus {
    final UpdateInfo updateInfo = new UpdateInfo();

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
