package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's network-measurement consent service (the real server can't be had): the account's
 * NetPerform consents (settings/permissions/netperform/{type}/{activate|deactivate}) as the app last set them.
 */
public final class NetPerformArea implements BackendServer.Area {

    private static final String PREFIX = "mva/settings/permissions/netperform/";

    /** consent type (optin, ...) -> granted */
    public final Map<String, Boolean> consents = new LinkedHashMap<>();

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = path.substring(PREFIX.length()).split("/");
        if (parts.length != 2 || !(parts[1].equals("activate") || parts[1].equals("deactivate"))) {
            return BackendServer.status(3);
        }
        synchronized (consents) {
            consents.put(parts[0], parts[1].equals("activate"));
        }
        return BackendServer.status(BackendServer.OK);
    }
}
