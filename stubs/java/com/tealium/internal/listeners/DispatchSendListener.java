// Stand-in for the Tealium SDK's DispatchSendListener (see com.tealium.library.Tealium).
package com.tealium.internal.listeners;

import com.tealium.internal.data.Dispatch;

public interface DispatchSendListener extends EventListener {
    void onDispatchSend(Dispatch dispatch);
}
