/*
 * AspectJ advice around each HttpClient execute call that follows one network request beacon
 * through the request. Before the call the beacon is created from the request URL and registered
 * with MPInterceptDelegate as unfinished. After the call the delegate rekeys that entry using the
 * client and the response. Error status codes are then recorded on the beacon, while other
 * responses hand the beacon to the delegate under the response. If execute throws, the second
 * advice looks the beacon up by URL and records the exception as a network error.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.core.MPLog;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class HttpClientAspect
{

	private static final String LOG_TAG = "HttpClientAspect";

	@Pointcut("execution(org.apache.http.HttpResponse org.apache.http.client.HttpClient+.execute(..))")
    void pointcutHttpClientExecute() {
    };


    // Records a network request beacon around each HttpClient execute call
    @Around("pointcutHttpClientExecute()")
    public HttpResponse aroundHttpClientExecute(ProceedingJoinPoint pjp, JoinPoint thisJoinPoint) throws Throwable {

    	MPLog.debug(LOG_TAG, "HttpClient_execute() - around() : target: " + thisJoinPoint.getTarget().toString());

		// get URL
		URL url = MPInterceptDelegate.getUrlFromHttpClientExecuteArgs(thisJoinPoint.getArgs());
		// Stays null when no URL can be read from the arguments; the request still runs, and the
		// null check below then records no error for it.
		MPApiNetworkRequestBeacon beacon = null;
		if (url != null) {
			MPLog.debug(LOG_TAG, "HttpClient_execute() - around() : URL - " + url.toExternalForm());

			// make beacon
			beacon = new MPApiNetworkRequestBeacon(url);

			// put in unfinished beacon dictionary
			MPInterceptDelegate.sharedInstance().addUnfinishedBeacon(url, beacon);

		} else {
			MPLog.debug(LOG_TAG, "Unable to read URL value from HttpClient instance.");
		}

		// call process
		HttpResponse response = (HttpResponse)pjp.proceed();

		// update the unfinished key
		MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon((HttpClient)thisJoinPoint.getTarget(), response);

		// check if response code is error
		int responseCode = MPInterceptDelegate.getResponseCode(response);
		// Error codes are narrowed to a short and stored with the response's reason phrase; other
		// responses are registered under the response object, which HttpResponseAspect later moves
		// on to the entity.
		if (MPInterceptDelegate.sharedInstance().isErrorResponseCode(responseCode)) {
			// record network error
			if (beacon != null) {
				beacon.setNetworkError((short)responseCode,
										MPInterceptDelegate.getNetworkErrorReasonPhrase(response));
			}

		} else {
			// add beacon to dictionary
			MPInterceptDelegate.sharedInstance().addBeacon(response, beacon);
		}

        return response;
    }

    // Records the network error of a failed HttpClient execute call
    @AfterThrowing(pointcut="pointcutHttpClientExecute()", throwing="exception")
    public void afterThrowingHttpClientExecute(Exception exception, JoinPoint thisJoinPoint) {

    	MPLog.debug(LOG_TAG, "HttpClient_execute() failed on " + thisJoinPoint.getTarget().toString() + ", throwing exception: " + exception + ", cause: " + exception.getCause());

		// get URL
		URL url = MPInterceptDelegate.getUrlFromHttpClientExecuteArgs(thisJoinPoint.getArgs());
		// No response exists after a throw, so the beacon is fetched by the same URL it was
		// registered under before proceed; a null result records nothing.
		MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().obtainBeacon(url);
		if (beacon != null) {
			beacon.setNetworkError((short)MPInterceptDelegate.getErrorCodeFromException(exception), exception.getMessage());

		}
    }

}
