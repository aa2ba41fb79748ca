/*
 * AspectJ advice that runs after each Activity.onCreate execution in woven code and hands the
 * activity's application context to MPContext, so the library gets a Context even when the app
 * never passes one to initializeWithAPIKey.
 */
package com.dalnonex.mpulse.android.aspects;

import android.app.Activity;

import com.dalnonex.mpulse.android.MPContext;
import com.dalnonex.mpulse.core.MPLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ActivityAspects
{

	private static final String LOG_TAG = "ActivityAspects";

	@Pointcut("execution(void android.app.Activity.onCreate(..))")
    void pointcutActivityOnCreate() {
    };


    // Initializes the mPulse context from the created activity
    @After("pointcutActivityOnCreate() && !within(ActivityAspects)")
    public void afterActivityOnCreate(JoinPoint thisJoinPoint)
    {
		if(thisJoinPoint.getTarget() instanceof String)
		{
			return;
		}

    	MPLog.debug(LOG_TAG , "MPulse - ActivityAspects - after() : Activity_onCreate() - target: " + thisJoinPoint.getTarget());
    	// The application context is stored rather than the activity, so the stored Context stays
    	// valid after this activity is destroyed.
    	MPContext.initializeWithContext(((Activity)thisJoinPoint.getTarget()).getApplicationContext());
    }

}
