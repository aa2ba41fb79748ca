package stubs.backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push manager server (cfg_pnmanager_url names BackendServer's pnmanager/): it keeps the devices
 * registered at register/ and the messages it sends, and answers an acknowledgement (ack/vf-pt/<pnId>/<deviceId>/)
 * only for a message it sent and that is not yet acknowledged. Its requests carry no user's token.
 */
public final class PushArea implements BackendServer.Area {

    private static final Pattern ACK = Pattern.compile("pnmanager/ack/vf-pt/([^/]+)/([^/]+)/");

    /** The registrations received, oldest first: each request's fields (userID, token, pnService, deviceID, ...). */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    /** pnId -> the sent message's data, while it is not acknowledged. */
    private final Map<String, Map<String, String>> pending = new LinkedHashMap<>();
    /** The pnIds acknowledged, with the device that acknowledged each. */
    public final Map<String, String> acknowledged = new LinkedHashMap<>();

    /** A new message for this user: the data payload the push host delivers (pnId, pnTitle, pnBody, pnUserID, pnClickAction). */
    public synchronized Map<String, String> send(String userId, String title, String body, String clickAction) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("pnId", UUID.randomUUID().toString());
        data.put("pnTitle", title);
        data.put("pnBody", body);
        data.put("pnUserID", userId);
        data.put("pnClickAction", clickAction);
        pending.put(data.get("pnId"), data);
        return data;
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (path.equals("pnmanager/register/")) {
            if (params.get("token") == null || params.get("deviceID") == null) {
                return null;
            }
            registrations.add(new LinkedHashMap<>(params));
            return BackendServer.map("registered", params.get("deviceID"));
        }
        Matcher ack = ACK.matcher(path);
        if (ack.matches()) {
            if (pending.remove(ack.group(1)) == null) {
                return null;
            }
            acknowledged.put(ack.group(1), ack.group(2));
            return BackendServer.map("pnId", ack.group(1));
        }
        return null;
    }
}
