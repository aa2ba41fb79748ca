/*
 * Callback interface receiving an integer event code, a length and an Android Bundle of data.
 */
package com.tm.speedtest;

import android.os.Bundle;

public interface EventListener
{
    void onEvent(int evt, int length, Bundle data);
}
