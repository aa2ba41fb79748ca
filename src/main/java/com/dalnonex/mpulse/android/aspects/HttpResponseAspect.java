/*
 * AspectJ advice around each HttpResponse getEntity call that lets the real call run, then asks
 * MPInterceptDelegate to move the beacon key from the response to the returned entity, linking
 * HttpClientAspect's per-response beacon to HttpEntityAspect's stream wrapper.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.core.MPLog;

import org.apache.http.HttpEntity;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class HttpResponseAspect
{

	private static final String LOG_TAG = "HttpResponseAspect";

	@Pointcut("execution(org.apache.http.HttpEntity org.apache.http.HttpResponse+.getEntity(..)) && !within(HttpResponseAspect)")
    void pointcutHttpResponseGetEntity() {
    };


    // Passes the beacon key on from the response to its entity
    @Around("pointcutHttpResponseGetEntity() && !within(HttpResponseAspect)")
    public HttpEntity aroundHttpResponseGetEntity(ProceedingJoinPoint pjp, JoinPoint thisJoinPoint) throws Throwable {

    	MPLog.debug(LOG_TAG, "HttpResponse_getEntity() - around() : target: " + thisJoinPoint.getTarget().toString());

		// call process
		HttpEntity e = (HttpEntity) pjp.proceed();

		// This must run after proceed because the entity exists only once getEntity returns; the
		// response is the old key and the entity the new one.
		MPInterceptDelegate.sharedInstance().switchKeyForBeacon(thisJoinPoint.getTarget(), e);

        return e;
    }

}
