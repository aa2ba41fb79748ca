package com.ixvoza.mCare.network.annotations;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.ContentType;
import com.ixvoza.mCare.network.ServiceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ServiceCall annotation, used as meta-data for Service interfaces
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceCall {
  /**
   * @return ReST Service anchor element route
   */
  String target();

  /**
   * @return Response class (POJO)
   */
  Class<? extends BaseResponse> resultType() default BaseResponse.class;

  /**
   * @return Content type to use for Request build-up
   */
  ContentType requestContentType() default ContentType.X_WWW_FORM_URLENCODED;

  /**
   * @return Custom server URL
   */
  String customServerUrl() default "";

  ServiceType serviceContentType() default ServiceType.RESTV2_JSON;
}
