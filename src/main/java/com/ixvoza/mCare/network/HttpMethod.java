/*
 * Request verbs; ServiceCallBase.execute throws for HEAD and POST_MULTIPART.
 */
package com.ixvoza.mCare.network;

public enum HttpMethod {

    HEAD, GET, POST, DELETE, POST_MULTIPART

}
