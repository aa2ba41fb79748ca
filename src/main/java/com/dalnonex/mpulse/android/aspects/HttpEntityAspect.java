/*
 * AspectJ advice around each HttpEntity getContent call that lets the real call produce the
 * content stream and returns it wrapped in an MPInterceptInputStream, together with the entity, so
 * that reading the response body runs through the library's wrapper.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.intercept.MPInterceptInputStream;
import com.dalnonex.mpulse.core.MPLog;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class HttpEntityAspect
{

	private static final String LOG_TAG = "HTTPEntityAspect";

	@Pointcut("execution(java.io.InputStream org.apache.http.HttpEntity+.getContent(..))")
    void pointcutHttpEntityGetContent() {
    };


    // Wraps the entity content stream so that reading it can be measured
    @Around("pointcutHttpEntityGetContent() && !within(HttpEntityAspect)")
    public InputStream aroundHttpEntityGetContent(ProceedingJoinPoint pjp, JoinPoint thisJoinPoint) throws Throwable {

    	MPLog.debug(LOG_TAG, "HttpEntity_getContent() - around() : target: " + thisJoinPoint.getTarget().toString());

		// get the entity
		HttpEntity entity = (HttpEntity)thisJoinPoint.getTarget();


		// call process
		InputStream stream =  (InputStream)pjp.proceed();

		// The entity is passed along so the wrapper can reach the beacon that HttpResponseAspect
		// keyed to this entity.
		MPInterceptInputStream interceptStream = new MPInterceptInputStream(stream, entity);

        return interceptStream;
    }

}
