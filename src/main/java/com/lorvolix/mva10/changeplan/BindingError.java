/*
 * An Error subclass that only forwards its message.
 */
package com.lorvolix.mva10.changeplan;

public class BindingError extends Error {
    public BindingError (String message) {
        super(message);
    }
}
