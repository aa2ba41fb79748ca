/*
 * Helpers for running code on Android's main thread. isMainThread compares the current thread's
 * Looper with the main one. runOnMainThread either runs the task at once or posts it.
 * callOnMainThread blocks the calling thread until a Callable has run on the main thread, then
 * returns its value or rethrows its exception.
 */
package com.ixvoza.mCare.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public final class MainThreadUtils {

    /**
     * From a background thread, the result or exception comes back through the local holder. The
     * caller holds the runnable's monitor while posting it, so the notify inside run cannot fire
     * until wait has released that monitor. On the main thread the callable runs directly, since
     * waiting there would block the very thread that has to run it.
     */
    public static <C extends Callable<R>, R> R callOnMainThread(@NonNull C callable) throws Exception{
        R result = null;
        if(!isMainThread()){
            class ResultHolder{
                R result;
                Exception error;
            }
            final ResultHolder holder = new ResultHolder();
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    try{
                        holder.result = callable.call();
                    }catch (Exception e){
                        holder.error = e;
                    }
                    synchronized (this){
                        this.notify();
                    }
                }
            };
            synchronized (run){
                new Handler(Looper.getMainLooper()).post(run);
                run.wait();
                if(holder.error != null)throw holder.error;
                else result = holder.result;
            }
        }else{
            result = callable.call();
        }
        return result;
    }

    public static boolean isMainThread(){
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * On the main thread this runs synchronously. From any other thread it only posts the task and
     * returns before the task runs.
     */
    public static void runOnMainThread(@NonNull Runnable run){
        if(!isMainThread())
            new Handler(Looper.getMainLooper()).post(run);
        else
            run.run();
    }

}
