/*
 * Receives each Message2 handed to handleMessage.
 */
package com.tm.message;

public interface MessageListener {

    void handleMessage(Message2 message);

}
