package com.ixvoza.lib.seclibng.comms;

import java.io.IOException;

/**
 * An exception of the comms submodule.
 */
public class CommsIoException extends IOException {

    /**
     * Package-private, so only comms classes create it; no cause is attached.
     */
    CommsIoException(String message) {
        super(message);
    }
}
