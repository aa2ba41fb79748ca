package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's fixed services (the real server can't be had): the account's fixed service, once a test
 * gives it one ({@link #addFixedService}), with its TV, net and voice bundles, its equipment, its issues, the service
 * requests (malfunction reports) opened for it, its router's Wi-Fi networks and its TV channel packs. The service switcher
 * selects it (the main user data then names it), the portfolio's edit renames it, a malfunction report opens a service
 * request, a Wi-Fi change changes the network. Its equipment works unless a test sets a fault.
 */
public final class FixedArea implements BackendServer.Area {

    /** The fixed service's identifier, its installation address and its type. */
    public static final String SERVICE = "210000001";
    static final String ADDRESS = "Rua das Flores 12, 1200-195 Lisboa";

    private boolean hasService;
    /** A malfunction in the service's area (reported by the network, not by a device of the home). */
    private boolean commonIssue;
    private String selected;
    /** The name the user gave the service (the portfolio's edit, editregistry, names it by its id). */
    private String name = "Fibra";
    /** Set by a test, as the network reports it: the router's fault (its diagnosis code, an ONT_ one an issue of the
     *  fibre's terminal, another one of the router; null: working), the TV box's and the phone's (each raises an alarm
     *  on the line; null: working), and the line cut off (hotlined), for an unpaid bill or not. */
    public volatile String routerFault, boxFault, phoneFault;
    public volatile boolean hotlined, hotlinedNoPayment;
    /** The TV channel packs the service subscribes (name, the pack's page, logo). */
    private final List<Map<String, Object>> channelPacks = List.of(
            BackendServer.map("name", "Sport TV", "url", "https://www.example.com/tv/packs/sport", "logo", "images/packs/sport.png"),
            BackendServer.map("name", "Cinema", "url", "https://www.example.com/tv/packs/cinema", "logo", "images/packs/cinema.png"));
    private final List<Map<String, Object>> requests = new ArrayList<>();
    /** ssid -> network (ssid, password, guest, frequency) */
    private final Map<String, Map<String, Object>> networks = new LinkedHashMap<>();

    /** Gives the account a fibre service (TV, net and voice) with a home and a guest Wi-Fi network. */
    public synchronized void addFixedService() {
        hasService = true;
        network("Casa-Silva", "flores2024", false);
        network("Casa-Silva-Guest", "visita123", true);
    }

    /** Marks (or clears) a malfunction in the service's area. */
    public synchronized void setCommonIssue(boolean commonIssue) {
        this.commonIssue = commonIssue;
    }

    private void network(String ssid, String password, boolean guest) {
        networks.put(ssid, BackendServer.map("ssid", ssid, "password", password, "guest", guest,
                "frequency", List.of("2.4GHz", "5GHz")));
    }

    /** The malfunction reports received: each service request's accessId, accessType and customerContact. */
    public synchronized List<Map<String, Object>> serviceRequests() {
        return new ArrayList<>(requests);
    }

    /** The router's network of this name (ssid, password, guest, frequency), or null. */
    public synchronized Map<String, Object> network(String ssid) {
        return networks.get(ssid);
    }

    /** The fixed services of the portfolio. */
    synchronized List<Map<String, Object>> services() {
        if (!hasService) {
            return Collections.emptyList();
        }
        List<Object> bundles = new ArrayList<>();
        for (String type : new String[] {"TV", "NET", "VOICE"}) {
            bundles.add(BackendServer.map("type", type, "description", type));
        }
        return List.of(BackendServer.map("id", "id-" + SERVICE, "serviceIdentifier", SERVICE, "serviceType", "ftth", "serviceName", name,
                "bundleName", "TV+NET+VOZ", "installationAddress", ADDRESS, "active", true, "subscribedBundles", bundles));
    }

    /** The portfolio's edit: names the service of this identifier; false if the account has none such. */
    synchronized boolean rename(String service, String name) {
        if (!hasService || !SERVICE.equals(service)) {
            return false;
        }
        this.name = name != null ? name : this.name;
        return true;
    }

    /** The service the user works on: the fixed one once switched to it, else the account's own number. */
    synchronized String selected(String msisdn) {
        return selected != null ? selected : msisdn;
    }

    /** The service switcher: selects a service of the portfolio (or the account's number); false if it has none such. */
    synchronized boolean select(String service, String msisdn) {
        if (msisdn.equals(service) || hasService && SERVICE.equals(service)) {
            selected = msisdn.equals(service) ? null : service;
            return true;
        }
        return false;
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        switch (path) {
            case "RESTv2/fixedservice.json":
                return BackendServer.status(BackendServer.OK, "fixedServiceList", services());
            case "RESTv2/getfixedbundledetail.json":
                return hasService ? bundleDetail(params.get("BundleType")) : BackendServer.status(3);
            case "RESTv2/getfixedissuesandalarms.json":
                return BackendServer.status(BackendServer.OK, "issues", BackendServer.map("commonIssue", commonIssue,
                        "openServiceRequest", !requests.isEmpty(), "alarms", alarms(), "hotlined", hotlined,
                        "hotlined_noPayment", hotlined && hotlinedNoPayment, "ONTIssue", routerFault != null && routerFault.startsWith("ONT_"),
                        "CPEIssue", routerFault != null && !routerFault.startsWith("ONT_")));
            case "mva/fixedservices/channelpacks":
                return SERVICE.equals(selected) ? BackendServer.status(BackendServer.OK, "packs", channelPacks) : BackendServer.status(3);
            case "mva/dashboard/tvnetvoz":
                // the dashboard's card of the fibre service: its address, with a warning while its area has a malfunction
                return hasService ? BackendServer.status(BackendServer.OK, "addressOrAccessId", ADDRESS, "applyWarning", commonIssue)
                        : BackendServer.status(3);
            case "RESTv2/servicerequestlist.json":
                return BackendServer.status(BackendServer.OK, "serviceRequest", requests);
            case "mva/servicerequest/create":
                if (!SERVICE.equals(params.get("accessId")) || !hasService) {
                    return BackendServer.status(3);
                }
                requests.add(BackendServer.map("reference", "SR-" + (requests.size() + 1),
                        "timestamp", System.currentTimeMillis() / 1000, "status", "Em progresso",
                        "accessId", params.get("accessId"), "accessType", params.get("accessType"),
                        "customerContact", params.get("customerContact")));
                return BackendServer.status(BackendServer.OK);
            case "mva/wifi":
                return params.get("fallbackSSID") == null
                        ? BackendServer.status(BackendServer.OK, "networks", new ArrayList<>(networks.values()))
                        : updateNetwork(params);
            default:
                return null;
        }
    }

    private Map<String, Object> updateNetwork(Map<String, String> params) {
        Map<String, Object> network = networks.remove(params.get("fallbackSSID"));
        if (network == null) {
            return BackendServer.status(3);
        }
        String ssid = params.get("ssid") != null ? params.get("ssid") : params.get("fallbackSSID");
        network.put("ssid", ssid);
        if (params.get("password") != null) {
            network.put("password", params.get("password"));
        }
        networks.put(ssid, network);
        return BackendServer.status(BackendServer.OK);
    }

    private Map<String, Object> bundleDetail(String type) {
        Map<String, Object> answer = BackendServer.status(BackendServer.OK, "type", type, "defaultManuals", MANUALS);
        if ("NET".equals(type)) {
            answer.put("fixedNet", withManuals("router", BackendServer.map("equipmentType", "ROUTER", "description", "Router Fibra",
                    "model", "HG8247", "settingsVisible", true, "hasErrors", routerFault != null, "diagnosisCode", routerFault)));
            answer.put("superWifi", false);
        } else if ("TV".equals(type)) {
            answer.put("fixedTv", BackendServer.map("boxes", List.of(withManuals("box", BackendServer.map("equipmentType", "BOX",
                    "description", "Box TV", "model", "UHD", "ok", boxFault == null, "diagnosisCode", boxFault)))));
        } else {
            answer.put("fixedVoice", BackendServer.map("voiceEquipments", List.of(withManuals("phone", BackendServer.map(
                    "equipmentType", "PHONE", "description", "Telefone", "model", "VoIP", "number", SERVICE, "ok", phoneFault == null,
                    "diagnosisCode", phoneFault)))));
        }
        return answer;
    }

    /** The alarms on the line: one for the faulty TV box and one for the faulty phone, whose action is its manual's first step. */
    private List<Map<String, Object>> alarms() {
        List<Map<String, Object>> alarms = new ArrayList<>();
        if (boxFault != null) {
            alarms.add(BackendServer.map("type", "BOX", "description", boxFault, "fixedAlarmActions",
                    BackendServer.map("box_restart", ((Map<?, ?>) MANUALS.get("box")).get("box_issue_1"))));
        }
        if (phoneFault != null) {
            alarms.add(BackendServer.map("type", "PHONE", "description", phoneFault, "fixedAlarmActions",
                    BackendServer.map("phone_line", ((Map<?, ?>) MANUALS.get("phone")).get("phone_not_voip"))));
        }
        return alarms;
    }

    /** The equipment with its own manuals (specificManuals): its kind's and its model's manual (homepage, its row's link). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withManuals(String kind, Map<String, Object> equipment) {
        Map<String, Object> manuals = new LinkedHashMap<>((Map<String, Object>) MANUALS.get(kind));
        manuals.put("homepage", "https://manuals.example/" + kind + "/" + equipment.get("model"));
        equipment.put("specificManuals", manuals);
        return equipment;
    }

    /** The equipments' default manuals (troubleshooting guides link to them): router, TV box and phone. */
    static final Map<String, Object> MANUALS = BackendServer.map(
            "router", BackendServer.map("cpe_issue_1", "https://manuals.example/router/restart",
                    "cpe_issue_2", "https://manuals.example/router/leds", "wifiissue", "https://manuals.example/router/wifi",
                    "ont_issue", "https://manuals.example/router/ont"),
            "box", BackendServer.map("box_issue_1", "https://manuals.example/box/restart",
                    "box_issue_2", "https://manuals.example/box/cables"),
            "phone", BackendServer.map("phone_not_voip", "https://manuals.example/phone/line"));
}
