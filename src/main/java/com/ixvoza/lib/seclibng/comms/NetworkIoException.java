/*
 * IOException for network failures that logs its message and cause, whose message is read, so
 * cause must be non-null.
 */
package com.ixvoza.lib.seclibng.comms;

import java.io.IOException;

public class NetworkIoException extends IOException {
    public NetworkIoException(String message, Throwable cause) {
        super(message, cause);
        SecLibLog.errorWithThrowable(message, cause.getMessage(), cause);
    }
}
