/*
 * Turns an annotated request object into everything needed to send it. From the class-level call
 * annotation it takes the target path, base URL, content types, result type and HTTP method. From
 * the request's no-argument get/is methods, found by reflection below SessionAwareRequest, it
 * builds named parameters and indexed URL arguments. The constructor does all of this reading
 * once, so the request must hold its final values before it is passed in. After that, the getters
 * expose the collected values, and buildUrl substitutes the URL arguments into the {n}
 * placeholders of the base URL.
 */
package com.ixvoza.mCare.network;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.network.annotations.CustomUrlServiceCall;
import com.ixvoza.mCare.network.annotations.IndexedMethod;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.network.annotations.ReplacementMethod;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.network.annotations.ServiceMethodFlag;
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker;
import com.ixvoza.mCare.network.annotations.ServiceMethodTag;
import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ServiceRequestInfo {

    /**
     * Matches a numeric placeholder such as {0} or {12}; buildUrl uses it to report placeholders
     * left unfilled.
     */
    private static Pattern placeholderPattern = Pattern.compile("\\{[0-9]+\\}");
    /**
     * Matches the first run of ASCII letters and digits, from which the target name is derived.
     */
    private static Pattern wordPattern = Pattern.compile("([a-zA-Z0-9]+)");

    private TreeMap<Integer, String> urlArguments;
    private List<Parameter> parameters;
    private ContentType requestContentType;
    private ServiceType serviceContentType;
    private HttpMethod httpMethod;
    private String interfaceName;
    private String interfaceTag;
    private String baseUrl;
    private String targetName;
    private Class resultType;

    /**
     * Calls onSerializationBegin before any getter is invoked, so the request can prepare its
     * values first. Throws IllegalArgumentException when the class has no recognized call
     * annotation or when the annotation's target is empty; unrecognized annotations are only
     * logged. If several recognized annotations are present, each one overwrites the fields set by
     * the one before.
     */
    ServiceRequestInfo(@NonNull SessionAwareRequest request) {
        request.onSerializationBegin();
        boolean validAnnotationFound = false;
        Annotation[] annotations = request.getClass().getAnnotations();
        if (ArrayUtils.isEmpty(annotations)) {
            throw new IllegalArgumentException("Missing service request annotation(s).");
        }
        for (Annotation annotation : annotations) {
            if (annotation.annotationType() == ServiceCall.class) {
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Generating GET request...");
                readGet((ServiceCall) annotation);
            } else if (annotation.annotationType() == OverrideUrlServiceCall.class) {
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Generating POST request...");
                readPost((OverrideUrlServiceCall) annotation);
            } else if (annotation.annotationType() == CustomUrlServiceCall.class) {
                AppLogger.logDebug(AppLogger.LogCategory.NET, "Generating DELETE request...");
                readDelete((CustomUrlServiceCall) annotation);
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.NET, "Unknown annotation type: " + annotation.getClass().getSimpleName());
                continue;
            }
            validAnnotationFound = true;
        }
        if (!validAnnotationFound) {
            throw new IllegalArgumentException("Missing service request annotation(s).");
        }

        this.parameters = new LinkedList<>();
        // process the parameters
        this.urlArguments = new TreeMap<>();

        // aggregate the declared methods including superclasses
        LinkedList<Method> allMethods = new LinkedList<>();
        // Walks from the concrete class up to, but not including, SessionAwareRequest, so methods
        // declared on that base class are never collected; a method overridden in a subclass is
        // visited once per declaring class.
        Class httpClass = request.getClass();
        while (httpClass != SessionAwareRequest.class) {
            ListUtils.addAll(allMethods, httpClass.getDeclaredMethods());
            httpClass = httpClass.getSuperclass();
        }

        if (!ArrayUtils.isEmpty(annotations)) {
            for (Method method : allMethods) {
                collectParameter(request, method);
            }
        }
        // add interface fields
        if (request.getMCareInterface() != null) {
            this.interfaceName = request.getMCareInterface().getAnalyticsPageName();
            this.interfaceTag = request.getMCareInterface().getScreenId();
        } else {
            this.interfaceName = null;
            this.interfaceTag = null;
        }
    }

    /**
     * Runs the full annotation and getter scan, then replaces the base URL and HTTP method taken
     * from the annotation with the given ones.
     */
    ServiceRequestInfo(@NonNull SessionAwareRequest request, String url, HttpMethod method) {
        this(request);
        this.baseUrl = url;
        this.httpMethod = method;
    }

    /**
     * Returns the first alphanumeric run of the target, e.g. "/accounts/list" gives "accounts" and
     * "user-info" gives "user". If the target has no such run, or matching throws, the whole
     * target is returned.
     */
    private String extractTargetName(String url) {
        try {
            Matcher m = wordPattern.matcher(url);
            if (m.find()) {
                return m.group(1);
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.NET, "Could not find targetName for request target! Returning full target [" + url + "]");
                return url;
            }
        } catch (Exception e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NET, "Exception extracting targetName for request target! Returning full target [" + url + "]", e);
            return url;
        }
    }

    /**
     * Fills the request fields from a CustomUrlServiceCall: the base URL is customServerUrl
     * followed by the target, and the method is DELETE. readGet does the same with GET, and
     * readPost uses overrideServerUrl with POST.
     */
    private void readDelete(CustomUrlServiceCall annotation) {
        if (StringUtils.isEmpty(annotation.target())) {
            throw new IllegalArgumentException("Missing service URL.");
        }
        this.targetName = extractTargetName(annotation.target());
        this.baseUrl = annotation.customServerUrl() + annotation.target();
        this.requestContentType = annotation.requestContentType();
        this.serviceContentType = annotation.serviceContentType();
        this.resultType = annotation.resultType();
        this.httpMethod = HttpMethod.DELETE;
    }

    private void readGet(ServiceCall annotation) {
        if (StringUtils.isEmpty(annotation.target())) {
            throw new IllegalArgumentException("Missing service URL.");
        }
        this.targetName = extractTargetName(annotation.target());
        this.baseUrl = annotation.customServerUrl() + annotation.target();
        this.requestContentType = annotation.requestContentType();
        this.serviceContentType = annotation.serviceContentType();
        this.resultType = annotation.resultType();
        this.httpMethod = HttpMethod.GET;
    }

    private void collectParameter(SessionAwareRequest request, Method method) {
        String methodName = method.getName();
        if (method.isBridge() || method.isSynthetic()) {
            return;
        }
        ServiceMethodMarker methodMarker = method.getAnnotation(ServiceMethodMarker.class);
        if (methodMarker != null) {
            // recognized method -- excluded
            return;
        }
        // must be a get<name> or is<name> method
        boolean isGetter = methodName.startsWith("get") && methodName.length() > 3;
        boolean isIsser = methodName.startsWith("is") && methodName.length() > 2;
        if (!isGetter && !isIsser) {
            // setters are skipped silently, anything else is reported
            if (!(methodName.startsWith("set") && methodName.length() > 3)) {
                AppLogger.logWarning(AppLogger.LogCategory.NET, "Method is neither a getter or a setter! Use @Ignore annotation if you wish to ignore this method [" + "Method name: " + methodName + "]");
            }
            return;
        }
        if (method.isVarArgs() || !ArrayUtils.isEmpty(method.getGenericParameterTypes())) {
            AppLogger.logWarning(AppLogger.LogCategory.NET, "Methods cannot contain arguments! Use @Ignore annotation if you wish to ignore this method [" + "Method name: " + methodName + "]");

            return;
        }
        String propertyName = methodName.substring(isGetter ? 3 : 2);
        Object value = null;
        String propertyValue = null;
        Class<?> returnType = method.getReturnType();
        try {
            // Without @ServiceMethodTag, the result is kept only as its toString text. With the
            // tag, the raw object stays in value and propertyValue stays null, so the Parameter
            // built below carries the object itself.
            value = method.invoke(request);
            ServiceMethodTag tagAnnotation = method.getAnnotation(ServiceMethodTag.class);
            if (tagAnnotation != null) {
                propertyValue = null;
            } else if (value != null) {
                propertyValue = value.toString();
                value = null;
            }
        } catch (InvocationTargetException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NET, "Could not perform invocation to method [" + method.getName() + "]. Skipping...", e);
            return;
        } catch (IllegalAccessException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NET, "Could not access method [" + method.getName() + "]. Skipping...", e);
            return;
        }

        IndexedMethod indexedMethod = method.getAnnotation(IndexedMethod.class);
        if (indexedMethod != null) {
            if (StringUtils.isEmpty(propertyValue)) {
                AppLogger.logWarning(AppLogger.LogCategory.NET, "URL argument has an empty value. [Method: " + method.getName() + "] [Argument index: " + indexedMethod.index() + "]");
            }
            // An empty or null value is still stored; buildUrl skips null entries and leaves their
            // placeholder in place. A repeated index keeps the value from the last method visited.
            this.urlArguments.put(indexedMethod.index(), propertyValue);
        } else {
            // avoid null properties
            if (propertyValue == null && value == null) {
                ReplacementMethod includeIfNull = method.getAnnotation(ReplacementMethod.class);
                if (includeIfNull != null) {
                    propertyValue = includeIfNull.replacementValue();
                    if (propertyValue == null) {
                        AppLogger.logWarning(AppLogger.LogCategory.NET, "IncludeIfNull annotation cannot contain a null replacement value. Defaulting to an empty string.");
                        propertyValue = "";
                    }
                } else {
                    return;
                }
            }
            ServiceMethodFlag embeddedServiceFlag = method.getAnnotation(ServiceMethodFlag.class);
            // The boolean records whether @ServiceMethodFlag was present on the getter.
            this.parameters.add(new Parameter(propertyName, value == null ? propertyValue : value, embeddedServiceFlag != null));
        }
    }

    private void readPost(OverrideUrlServiceCall annotation) {
        if (StringUtils.isEmpty(annotation.target())) {
            throw new IllegalArgumentException("Missing service URL.");
        }
        this.targetName = extractTargetName(annotation.target());
        this.baseUrl = annotation.overrideServerUrl() + annotation.target();
        this.requestContentType = annotation.requestContentType();
        this.serviceContentType = annotation.serviceContentType();
        this.resultType = annotation.resultType();
        this.httpMethod = HttpMethod.POST;
    }

    ServiceType getServiceContentType() {
        return serviceContentType;
    }

    HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    List<Parameter> getParameters() {
        return parameters;
    }

    ContentType getRequestContentType() {
        return requestContentType;
    }

    Class getResultType() {
        return resultType;
    }

    String getTargetName() {
        return targetName;
    }

    public String getInterfaceTag() {
        return interfaceTag;
    }

    /**
     * Replaces each {index} in the base URL with its argument, indices ascending. For example,
     * base ".../bill/{0}/line/{1}" with arguments {0:"42", 1:"7"} gives ".../bill/42/line/7".
     * Every occurrence of a placeholder is replaced. Arguments with no placeholder, and
     * placeholders still present afterwards, are logged, but the URL is returned unchanged apart
     * from the substitutions.
     */
    String buildUrl() {
        String builtUrl = baseUrl;
        if (MapUtils.isEmpty(urlArguments)) {
            return builtUrl;
        }
        for (int index : urlArguments.keySet()) {
            String argumentText = urlArguments.get(index);
            if (argumentText == null) {
                continue;
            }
            String placeHolder = "{" + index + "}";
            if (builtUrl.contains(placeHolder)) {
                builtUrl = builtUrl.replaceAll("\\{" + index + "\\}", argumentText);
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.NET, "An URL argument was specified but its placeholder was not found on the target URL. [Index: " + index + "] [Value: " + argumentText + "]");
            }
        }
        // Any {n} still present here had no non-null argument and stays in the returned URL.
        Matcher matcher = placeholderPattern.matcher(builtUrl);
        while (matcher.find()) {
            String foundPlaceholder = matcher.group();
            AppLogger.logWarning(AppLogger.LogCategory.NET, "An URL argument placeholder was found on the target URL but not defined [Placeholder: " + foundPlaceholder + "]");
        }
        return builtUrl;
    }

}
