// Stand-in for the Tealium SDK's DispatchValidator (see Tealium.java): by default nothing is held.
package com.tealium.library;

import com.tealium.internal.data.Dispatch;

public abstract class DispatchValidator {
    protected boolean shouldQueue(Dispatch dispatch, boolean forDispatchOnlyWhenOnline) {
        return false;
    }
}
