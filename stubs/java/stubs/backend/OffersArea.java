package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's offers and extras services (the real server can't be had): a catalogue of products,
 * the ones the account has active and the balance they are paid from. The highlights are the products not yet
 * active; subscribing (manageproduct) activates the product and charges its price, or refuses when the balance
 * is short; the menu holds the offers home's sections and the network home's rows (speed test, usage).
 */
public final class OffersArea implements BackendServer.Area {

    static final int INSUFFICIENT_BALANCE = 120;

    /** product id -> product (id, name, description, className, subscriptionPrice in cents) */
    private final Map<String, Map<String, Object>> catalogue = new LinkedHashMap<>();
    private final Set<String> active = new LinkedHashSet<>();
    private int balance = 1000;

    OffersArea() {
        add("SO-ROAM", "Roaming Week", "1 GB in Europe for 7 days", "promotion", 500);
        add("SO-NIGHT", "Night Data", "Unlimited data from midnight to 8 am", "promotion", 1500);
    }

    private void add(String id, String name, String description, String className, int price) {
        catalogue.put(id, BackendServer.map("id", id, "name", name, "description", description,
                "className", className, "activationType", "SIEBEL", "subscriptionPrice", price));
    }

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        synchronized (this) {
            if (path.equals("RESTv2/menu.json")) {
                return BackendServer.status(BackendServer.OK, "menu", menus());
            }
            if (path.equals("RESTv2/gethighlights.json")) {
                List<Object> highlights = new ArrayList<>();
                for (Map<String, Object> product : catalogue.values()) {
                    if (!active.contains(product.get("id"))) {
                        highlights.add(product);
                    }
                }
                return BackendServer.status(BackendServer.OK, "highlights", highlights);
            }
            if (path.startsWith("RESTv2/promotionslist/")) {
                Map<String, Object> product = catalogue.get(path.substring(path.lastIndexOf('/') + 1).replace(".json", ""));
                return product == null ? BackendServer.status(3)
                        : BackendServer.status(BackendServer.OK, "shortProducts", List.of(detail(product)));
            }
            if (path.equals("RESTv2/manageproduct.json")) {
                return manage(params);
            }
            return null;
        }
    }

    private Map<String, Object> manage(Map<String, String> params) {
        Map<String, Object> product = catalogue.get(params.get("productId"));
        if (product == null) {
            return BackendServer.status(3, "changeSuccess", false);
        }
        boolean disable = "disable".equalsIgnoreCase(params.get("action")) || "unsubscribe".equalsIgnoreCase(params.get("action"));
        if (disable) {
            active.remove(product.get("id"));
            return BackendServer.status(BackendServer.OK, "changeSuccess", true);
        }
        int price = (Integer) product.get("subscriptionPrice");
        if (price > balance) {
            return BackendServer.status(INSUFFICIENT_BALANCE, "changeSuccess", false,
                    "statusMessage", "Not enough balance for " + product.get("name") + ".");
        }
        balance -= price;
        active.add((String) product.get("id"));
        return BackendServer.status(BackendServer.OK, "changeSuccess", true);
    }

    private Map<String, Object> detail(Map<String, Object> product) {
        return BackendServer.map("productID", product.get("id"), "productName", product.get("name"),
                "description", product.get("description"), "longDescription", product.get("description"),
                "type", product.get("className"), "subscriptionPrice", product.get("subscriptionPrice"),
                "activationType", product.get("activationType"), "subscribable", true,
                "subscribed", active.contains(product.get("id")));
    }

    private List<Object> menus() {
        List<Object> entries = new ArrayList<>();
        int order = 0;
        for (String section : new String[] {"Tariff_Home", "Special_Offers_Home", "IoT_Offers_Home"}) {
            entries.add(BackendServer.map("id", 100 + order, "order", order++, "type", "INTERNAL",
                    "localizedString", section, "destinationUrl", "mcare://page/" + section));
        }
        List<Object> network = new ArrayList<>();
        for (String page : new String[] {"NetPerform_SpeedTest", "NetPerform_Network"}) {
            network.add(BackendServer.map("id", 200 + network.size(), "order", network.size(), "type", "page",
                    "localizedString", page, "shortDescription", page, "destinationUrl", page));
        }
        return new ArrayList<>(List.of(
                BackendServer.map("id", 1, "title", "Home", "menuEntrys", Collections.emptyList()),
                BackendServer.map("id", 10, "title", "OffersAndExtras_Home", "menuEntrys", entries),
                BackendServer.map("id", 20, "title", "NetPerform_Home", "menuEntrys", network)));
    }
}
