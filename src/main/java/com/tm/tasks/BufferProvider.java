/*
 * Declares a source that returns bytes for a requested byte count.
 */
package com.tm.tasks;

public interface BufferProvider {
    byte[] readBytes(long bytesToLoad) ;

}
