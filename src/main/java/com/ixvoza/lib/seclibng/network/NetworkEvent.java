/*
 * Mutable holder for one intercepted HTTP exchange: NetworkInterceptor fills it and NetworkUtils
 * turns it into an analytics event.
 */
package com.ixvoza.lib.seclibng.network;

import java.util.Date;

/**
 * A class representing a network event.
 */
public class NetworkEvent {

    /**
     * Holds whatever setUrl receives. NetworkInterceptor passes the request method here, and
     * NetworkUtils uses this value as the event name.
     */
    private String url;
    private String protocol;
    private String contentType;
    private Date date;
    /**
     * Boxed so that null means not measured. NetworkUtils omits the response time, code and
     * message when they are null.
     */
    private Long responseTimeMs;
    private String responseMessage;
    private Integer responseCode;
    /**
     * The interceptor sets this to the exception's toString() when the call throws.
     */
    private String error;
    private String traceSource;
    private String endPoint;

    public String getError(){
        return  error;
    }
    /**
     * Package-private, so it is readable from this package, where NetworkUtils takes it as the
     * event name.
     */
    String getUrl() {
        return url;
    }

    public String getProtocol() {
        return protocol;
    }

    public Date getDate() {
        return date;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    /**
     * Returns "NA" when no content type was set, so the content type is never null in the event
     * JSON.
     */
    public String getContentType(){
        if (null != contentType){
            return contentType;
        }
        return "NA";
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Long getResponseTimeMs() {
        return responseTimeMs;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResponseTimeMs(Long responseTimeMs) {
        this.responseTimeMs = responseTimeMs;
    }

    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
