package com.ixvoza.netperform;

import androidx.annotation.NonNull;

/**
 * A StateListener whose callbacks do nothing; subclasses override the states they handle.
 */
public abstract class NetPerformStopCallback implements StateListener
{
    @Override
    public void onReady()
    {
    }

    @Override
    public void onActivated()
    {
    }

    @Override
    public void onNotRunning()
    {
    }

    @Override
    public void onNotPersonalized()
    {
    }

    @Override
    public void onDeactivated()
    {
    }

    @Override
    public void onError(@NonNull ErrorType type)
    {
    }
}
