package com.ixvoza.netperform;

/**
 * Thrown when the NetPerform API is called with invalid arguments or is not properly initialized.
 * <p>
 */
public class NetPerformException extends IllegalArgumentException
{
    /**
     * Constructs a new exception with the specified detailed message.
     * The cause will not be initialized, and may subsequently be initialized by a call to
     * {@link #initCause}.
     * <p>
     *
     * @param message The error message.
     */
    public NetPerformException(String message)
    {
        // Extends IllegalArgumentException, so it is unchecked and the throws clauses do not force
        // callers to catch it.
        super(message);
    }
}
