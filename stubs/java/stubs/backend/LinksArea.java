package stubs.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backend's short-link service (part of the backend stand-in, see BackendServer): the short
 * links it has issued on the short-link host (cfg_short_links_host) and the deep link each one stands for;
 * mva/deeplink resolves the posted shortLink to its deepLink, or answers an error for a link it never issued.
 * mva/authentication/context/{type} opens a web session of that context for the signed-in number (the mobile sites'
 * single sign-on): a cookie and a header that name the session.
 */
public final class LinksArea implements BackendServer.Area {

    private static final int NOT_FOUND = 3;

    private final Map<String, String> shortLinks = new HashMap<>();
    /** The web sessions opened, by session id: the authentication context each one was opened for. */
    private final Map<String, String> webSessions = new HashMap<>();

    /** Issues a short link for this deep link, as the backend's link shortener does for a campaign. */
    public synchronized String shorten(String deepLink) {
        String shortLink = "https://mcare.link/" + Integer.toString(deepLink.hashCode() & 0xfffffff, 36);
        shortLinks.put(shortLink, deepLink);
        return shortLink;
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params,
                                                   BackendServer.Account account) {
        if (path.startsWith("mva/authentication/context/")) {
            String session = "ws-" + (webSessions.size() + 1);
            webSessions.put(session, path.substring("mva/authentication/context/".length()));
            return BackendServer.status(BackendServer.OK, "authentication", BackendServer.map(
                    "httpHeaders", java.util.Collections.singletonList(BackendServer.map("key", "X-Web-Session", "value", session)),
                    "cookies", java.util.Collections.singletonList("msso=" + session + "; Domain=127.0.0.1; Path=/")));
        }
        if (!path.equals("mva/deeplink")) {
            return null;
        }
        String deepLink = shortLinks.get(params.get("shortLink"));
        return deepLink == null ? BackendServer.status(NOT_FOUND)
                : BackendServer.status(BackendServer.OK, "deepLink", deepLink);
    }

    /** The authentication context of each web session opened, by session id. */
    public synchronized Map<String, String> webSessions() {
        return new HashMap<>(webSessions);
    }
}
