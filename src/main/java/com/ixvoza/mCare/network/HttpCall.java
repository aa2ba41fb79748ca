/*
 * Sends a single HTTP request through HttpURLConnection and turns the outcome into an HttpResponse
 * with a result code. A static initializer runs once per class load: it builds a host-to-pin map
 * and installs process-wide HTTPS defaults, a socket factory and a hostname verifier that applies
 * SHA-256 public-key pins to listed hosts. Callers configure an instance with the fluent setters
 * (method, body, headers, proxy, redirect policy) and then run call(), directly or through an
 * executor as a Callable. With the ON_FORCED policy, call() follows 301/302 responses by building
 * a child HttpCall that shares this call's settings and tracks the URLs already visited.
 */
package com.ixvoza.mCare.network;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.X509Certificate;

/**
 * Instances are meant to be configured and then called once; call() overwrites the connection
 * field, so a single instance should not be run concurrently.
 */
public class HttpCall implements Callable<HttpResponse> {

    protected String url;
    protected RedirectPolicy redirectPolicy;
    protected String proxyHost;
    protected int proxyPort;
    /**
     * Redirected child calls reuse this same list object, so a header added to either call is seen
     * by both.
     */
    protected List<Pair<String,String>> headers;
    protected HttpMethod method;
    /**
     * Holds the connection from the last call(); it is handed to the HttpResponse and is only
     * disconnected here when a manual redirect is followed.
     */
    protected HttpURLConnection connection = null;
    /**
     * Must be set through setData before call() when the method is POST or DELETE, because call()
     * reads its length and the content type without a null check.
     */
    private byte[] postData;
    private ContentType contentType;
    /**
     * Built lazily by getTag and reused, so every log line from one call carries the same tag; a
     * redirected child starts with null and gets its own.
     */
    private String cachedTag = null;
    /**
     * Maps a lowercased host name to its accepted Base64 SHA-256 public-key fingerprints; it is
     * filled once in the static block and read by the shared hostname verifier.
     */
    private static Map<String, List<String>> pinnedHosts = null;
    /**
     * URLs already requested in this redirect chain, starting with the original URL; a Location
     * header found here stops manual redirect following, which breaks loops such as A to B to A.
     */
    private List<String> visitedUrls;

    static {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            //Sanity check
            if( trustManagers.length != 1 || !( trustManagers[0] instanceof X509TrustManager ) ) {
                // The cast to X509TrustManager further down depends on exactly one X509 trust
                // manager being returned.
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            pinnedHosts = new HashMap<String, List<String>>();
            List<String> pinned = new ArrayList<String>(Arrays.asList(Defaults.emptyArray));
            // Collating the pinned addresses with SHA-256 fingerprint
            for (String entry : pinned) {
                if (!(StringUtils.isEmpty(entry))) {
                    // Each entry has the form host||pin||pin...; the -1 limit keeps trailing empty
                    // fields, so the text after a trailing separator becomes an empty pin.
                    String[] pin = entry.split("\\|\\|", -1);
                    // An entry without any "||" separator yields a length of 1 and is ignored, so
                    // a host is only pinned when at least one pin field follows it.
                    if (pin != null && pin.length > 1) {
                        List<String> pins = new ArrayList<String>();
                        for (int ii = 1; ii < pin.length; ii++) {
                            pins.add(pin[ii]);
                        }
                        // Keys are lowercased here and the verifier lowercases the incoming host
                        // name too, so matching ignores case.
                        pinnedHosts.put(pin[0].toLowerCase(), pins);
                    }
                }
            }

            //Use the default X509 trust manager
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            // Install the default trust manager as the default SSL socket factory
            SSLContext context = SSLContext.getInstance("SSL");
            // Only trust managers are supplied: no client key managers and the default secure
            // random source.
            context.init(null, new TrustManager[]{trustManager}, null);
            // This is a JVM-wide default, so it applies to every HttpsURLConnection opened
            // afterwards, not just to those made by this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            // All hosts use the default verifier, pinned hosts are also checked against their certificate fingerprints
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // A pinned host needs a fingerprint match and must also pass
                    // OkHostnameVerifier, which alone checks hosts not in the map.
                    if( hostname != null && pinnedHosts.containsKey(hostname.toLowerCase()) ) {
                        try {
                            // verifyPin throws when no certificate in the chain matches, so the
                            // standard host name check is reached only after a pin has matched.
                            verifyPin( session , pinnedHosts.get(hostname.toLowerCase()));
                            return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(hostname, session);
                        } catch (SSLException e) {
                            AppLogger.logErrorWithThrowable( AppLogger.LogCategory.MCARE, "Invalid Pin: "+ "Host: " + hostname, e);
                            return false;
                        }
                    } else {
                        return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is printed and swallowed so class initialization still
            // completes; defaults installed before the failing step stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Default constructor. Sets the following parameter values:
     *
     * <ul>
     *     <li>HTTP method: GET</li>
     *     <li>Redirect policy: ON</li>
     * </ul>
     *
     * @param url The url to connect to
     */
    public HttpCall(@NonNull String url) {
        this.url = url;
        this.redirectPolicy = RedirectPolicy.ON;
        this.proxyHost = null;
        this.proxyPort = -1;
        this.headers = new LinkedList<>();
        this.method = HttpMethod.GET;
        this.postData = null;
        this.contentType = null;
        this.visitedUrls = new ArrayList<>();
        this.visitedUrls.add( url );
    }

    /**
     * Redirected calls constructor
     * @param call The call definition
     * @param url The url to redirect to
     */
    private HttpCall( @NonNull HttpCall call, @NonNull String url ) {
        // Copies the parent's configuration for a redirect target; headers and the body array are
        // shared by reference, while visitedUrls is copied so the child's additions never change
        // the parent's list.
        this.url = url;
        this.redirectPolicy = call.redirectPolicy;
        this.proxyHost = call.proxyHost;
        this.proxyPort = call.proxyPort;
        this.headers = call.headers;
        this.method = call.method;
        this.postData = call.postData;
        this.contentType = call.contentType;
        this.visitedUrls = new ArrayList<>( call.visitedUrls );
        this.visitedUrls.add( url );
    }

    @Override
    public HttpResponse call() {
        HttpResponse response = new HttpResponse();

        AppLogger.logInfo(AppLogger.LogCategory.NET, "Starting network " + method.name() + " request to " + url);

        // Open the connection to the desired host
        try {
            URL mUrl = new URL(url);
            if( StringUtils.isEmpty(proxyHost) ) {
                connection = (HttpURLConnection) mUrl.openConnection();
            } else {
                AppLogger.logNetDebug( this, "Using proxy [" + proxyHost + ":" + proxyPort + "]");
                connection = (HttpURLConnection) mUrl.openConnection( new Proxy( Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort) ) );
            }
            // Both ON and ON_FORCED let the connection follow redirects itself; ON_FORCED
            // additionally follows any 301/302 that still reaches the status switch below.
            connection.setInstanceFollowRedirects(redirectPolicy != RedirectPolicy.OFF);
            connection.setConnectTimeout( 60 * 1000 );
            connection.setReadTimeout( 60 * 1000 );

            // Setting headers
            for( Pair<String,String> h : headers ) {
                // Headers go on before the method switch, so the Content-Type and Content-Length
                // set for POST and DELETE replace any caller header with the same name.
                connection.setRequestProperty( h.first, h.second );
                AppLogger.logNetDebug(this, "Using header [" + h.first + ": " + h.second + "]");
            }

            // Setting HTTP method
            switch( method ) {
                case GET:
                    connection.setRequestMethod( HttpMethod.GET.name() );
                    connection.setDoInput(true);
                    break;

                case HEAD:
                    connection.setRequestMethod( HttpMethod.HEAD.name() );
                    connection.setDoInput(true);
                    break;

                case POST:
                    connection.setRequestMethod( HttpMethod.POST.name() );
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty( "Content-Type", contentType.getMimeType() );
                    connection.setRequestProperty( "Content-Length", Integer.toString( postData.length ) );
                    // Opening the output stream starts the request, so every request property has
                    // to be set before this point.
                    OutputStream out = connection.getOutputStream();
                    BufferedOutputStream os = new BufferedOutputStream( out );
                    os.write( postData );
                    os.flush();
                    os.close();
                    break;

                case DELETE:
                    connection.setRequestMethod( HttpMethod.DELETE.name() );
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty( "Content-Type", contentType.getMimeType() );
                    connection.setRequestProperty( "Content-Length", Integer.toString( postData.length ) );
                    OutputStream os2 = connection.getOutputStream();
                    BufferedOutputStream os2o = new BufferedOutputStream( os2 );
                    os2o.write( postData );
                    os2o.flush();
                    os2o.close();
                    break;

                default:
                    // This exception is not caught by the handlers below and propagates out of
                    // call().
                    throw new UnsupportedOperationException( "HTTP method not implemented yet [Method name: " + method.name() + "]" );
            }

            // Getting the response
            int httpStatusCode = connection.getResponseCode();
            response.setStatusCode( httpStatusCode );
            response.setConnection( connection );
            switch( httpStatusCode ) {
                // Status codes 200 through 206 all count as success.
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                case HttpURLConnection.HTTP_NO_CONTENT:
                case HttpURLConnection.HTTP_RESET:
                case HttpURLConnection.HTTP_PARTIAL:
                    response.setResultCode( HttpResponse.ResultCode.SUCCESS_HTTP_OK );
                    AppLogger.logNetDebug(this, "Got HTTP status code " + httpStatusCode );
                    break;

                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    // Following the redirect manually only when forced
                    if( redirectPolicy == RedirectPolicy.ON_FORCED && !visitedUrls.contains( connection.getHeaderField( "Location" ) ) ){
                        String redirectUri = connection.getHeaderField( "Location" );
                        AppLogger.logNetDebug( this, "Following an unsafe HTTP redirect request [HTTP Code: " + httpStatusCode + "] [Redirect URL: " + redirectUri + "]" );
                        connection.disconnect();
                        // The child's response replaces the one built so far, so the caller
                        // receives the final hop's status and connection.
                        response = new HttpCall( this, redirectUri ).call();
                        break;
                    } // Otherwise the redirect is reported as a non-OK response
                default:
                    response.setResultCode( HttpResponse.ResultCode.SUCCESS_HTTP_NOK );
                    AppLogger.logNetDebug(this, "Got HTTP status code " + httpStatusCode );
                    break;
            }
        } catch( MalformedURLException e ) {
            AppLogger.logNetError( this, "Malformed URL [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_MALFORMED_URL );
        } catch( ProtocolException e ) {
            AppLogger.logWarningWithThrowable( AppLogger.LogCategory.NET, "Could not establish a connection to the destination host [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_CONNECTION );
        } catch( UnknownHostException e ) {
            AppLogger.logWarningWithThrowable( AppLogger.LogCategory.NET, "Host not found [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_HOST_NOT_FOUND );
        } catch( SocketTimeoutException e ) {
            AppLogger.logNetError( this, "Connection timed out [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_TIMEOUT );
        } catch( ConnectException e ) {
            AppLogger.logNetError( this, "Could not connect to destination host [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_NETWORK );
        } catch( IOException e ) {
            AppLogger.logNetError( this, "I/O Error while connecting to the destination host [URL: " + url + "]", e );
            response.recordError( e );
            response.setResultCode( HttpResponse.ResultCode.ERROR_CONNECTION );
        }

        AppLogger.logNetDebug( this, "Network connection closed [Status: " + response.getResultCode().name() + "]" );

        return response;
    }

    public String getTag() {
        if( cachedTag == null ) {
            String connectionId = UUID.randomUUID().toString().replaceAll( "-", "" );
            connectionId = connectionId.substring( 0, 6 );

            Pattern p = Pattern.compile( "([^\\/\\?\\.]*)(\\.[^\\/]*)?(\\?.*)?$" );
            Matcher m = p.matcher( this.url );
            String requestName;
            if( m.find() && m.group(1) != null ) {
                requestName = m.group(1);
            } else {
                requestName = "Unknown";
            }

            this.cachedTag = requestName + "<" + connectionId + ">";
        }

        return this.cachedTag;
    }

    /**
     * Adds request body data
     * @param data The data to send
     * @param type The type of data to send
     * @return This call
     */
    public HttpCall setData( byte[] data, ContentType type ) {
        // A null data array is accepted here, but a POST or DELETE call would then fail when it
        // reads the body length.
        if( type == null ) {
            throw new IllegalArgumentException( "Content type must be valid." );
        }
        // Only a log warning; the data is stored for any method, although call() sends it only for
        // POST and DELETE.
        if( !method.equals( HttpMethod.POST ) ) {
            AppLogger.logNetDebug(this, "You're adding data to a " + method.name() + " request. Are you sure this is what you want?");
        }
        postData = data;
        contentType = type;
        return this;
    }

    public void setRedirectPolicy( @NonNull RedirectPolicy redirectPolicy ) {
        this.redirectPolicy = redirectPolicy;
    }

    public HttpCall addHeader( String key, String value ) {
        if( StringUtils.isEmpty(key) ) {
            throw new IllegalArgumentException( "Header name cannot be empty." );
        }
        if( StringUtils.isEmpty(value) ) {
            throw new IllegalArgumentException( "Header value cannot be empty." );
        }
        headers.add( new Pair(key, value) );
        return this;
    }

    public HttpCall addHeaders(List<Pair<String, String>> headers) {
        if(!ListUtils.isEmpty(headers)) {
            for(Pair<String, String> header : headers) {
                // Pairs whose value is empty are skipped with a debug log instead of failing, but
                // an empty key still reaches addHeader and throws.
                if(!StringUtils.isEmpty(header.second)) {
                    addHeader(header.first, header.second);
                } else {
                    AppLogger.logNetDebug(this, "Set header '" + header.first + "' skipped. Header value not found.");
                }
            }
        }
        return this;
    }

    public HttpCall setMethod( HttpMethod method ) {
        if( method == null ) {
            throw new IllegalArgumentException( "HTTP Method cannot be null." );
        }
        // The same warning as in setData, so calling setMethod before setData avoids it for
        // non-POST requests that carry a body.
        if( !ArrayUtils.isEmpty( this.postData ) ) {
            AppLogger.logNetDebug(this, "You're setting HTTP method to " + method.name() + " but you have POST data defined. Are you sure this is what you want?");
        }
        this.method = method;
        return this;
    }

    public HttpCall setProxy( String proxyHost, int proxyPort ) throws IOException {
        if( StringUtils.isEmpty(proxyHost) ) {
            throw new IllegalArgumentException( "Proxy URL cannot be empty." );
        }
        // Accepted ports are 1 through 65534; the values take effect only on the next call(),
        // which uses an HTTP-type proxy.
        if( proxyPort <= 0 || proxyPort >= 65535 ) {
            throw new IllegalArgumentException( "Illegal port range specified [Port: " + proxyPort + "]." );
        }
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        return this;
    }

    /**
     * The collection parameter holds fingerprints, not hosts; it is the pin list for the host
     * being verified.
     */
    private static void verifyPin(SSLSession session, Collection<String> pinnedHosts) throws SSLException
    {
        try
        {
            String chainDescription = "";
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            X509Certificate[] cchain = session.getPeerCertificateChain();
            for (X509Certificate cert : cchain)
            {
                // The pin covers the DER-encoded public key rather than the whole certificate.
                byte[] key = cert.getPublicKey().getEncoded();
                md.update(key, 0, key.length);
                // digest() also resets the MessageDigest, so each certificate in the chain is
                // hashed independently with the same instance.
                String fingerprint = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                chainDescription += ("    sha256/" + fingerprint + " : " + cert.getSubjectDN().toString() + "\n");

                // Returns on the first certificate whose key fingerprint is pinned, whether it is
                // the leaf, an intermediate or the root.
                if (pinnedHosts.contains(fingerprint))
                {
                    return;
                }
            }

            // The message lists every certificate's fingerprint and subject, so the log shows
            // which pins the server actually presented.
            throw new SSLPeerUnverifiedException(
                    "Certificate pinning failure\n  Peer certificate chain:\n" + chainDescription);

        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SSLException(e);
        }
    }

    /**
     * OFF disables all redirect following; ON relies on the connection's automatic following only;
     * ON_FORCED also follows, by hand, any 301/302 that the connection returns unfollowed.
     */
    public enum RedirectPolicy {
        OFF,
        ON,
        ON_FORCED
    }
}
