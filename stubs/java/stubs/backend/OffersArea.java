package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the backend's offers and extras services (the real server can't be had): a catalogue of products,
 * the ones the account has active and the balance they are paid from. The highlights are the products not yet
 * active; subscribing (manageproduct) activates the product and charges its price, or refuses when the balance
 * is short; the menu holds the offers home's sections and the network home's rows (speed test, usage). The change of plan (mva/swap/...) offers the plans other than
 * the current one: its summary, a shopping cart, an SMS code (created, resent, checked) and the product order that,
 * with the cart's code checked, makes the cart's plan the current one and answers its operation result.
 */
public final class OffersArea implements BackendServer.Area {

    /** The service exception a refused subscription answers, with the reason as its status message. */
    static final int SERVICE_EXCEPTION = 3;
    /** The add-on that the next-best-action offer of 5 GB (ScreensArea's) names. */
    static final String NBA_ADDON = "ADDON-5GB";

    /** product id -> product (id, name, description, className, subscriptionPrice in cents, its highlight's image) */
    private final Map<String, Map<String, Object>> catalogue = new LinkedHashMap<>();
    private final Set<String> active = new LinkedHashSet<>();
    /** The account, whose one balance pays the products and whose plan (of the plans on offer) the change of plan changes. */
    private final BackendServer.Account account;
    /** shopping cart id -> the plan it orders */
    private final Map<String, String> carts = new HashMap<>();
    /** security token id -> the code sent by SMS */
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> validTokens = new HashSet<>();
    private final Random random = new Random();
    private String lastSms;
    private int orders;
    /** Whether the account's plan is prepaid (a test's own call makes it so). */
    private boolean prepaid;
    /** The products asked for by a Pega offer's option (product/pega/{type}/{id}): each one's id and the choice it names. */
    public final List<String> pegaProducts = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Set by a test: the highlights' service fails (it answers an error). */
    public volatile boolean highlightsDown;

    public synchronized void setPrepaid(boolean prepaid) {
        this.prepaid = prepaid;
    }

    synchronized boolean isPrepaid() {
        return prepaid;
    }

    public String plan() {
        return account.plan;
    }

    /** The text of the last SMS the code was sent in. */
    public synchronized String lastSms() {
        return lastSms;
    }

    public int balance() {
        return account.balance;
    }

    public synchronized boolean isActive(String productId) {
        return active.contains(productId);
    }

    OffersArea(BackendServer.Account account) {
        this.account = account;
        add("IOT-WATCH", "Smartwatch", "Calls and data on your watch, with your number", "OfertaIOT", 500);
        add("IOT-CAR", "Connected Car", "A Wi-Fi hotspot in your car", "OfertaIOT", 1500);
        add(NBA_ADDON, "5 GB extra", "5 GB of data until the end of the month", "addons", 300);
        account.plans.put("PLAN_M", new Object[] {"Red M", "Unlimited calls and 10 GB", 25f, 10.0, null});
        account.plans.put("PLAN_L", new Object[] {"Red L", "Unlimited calls and 50 GB", 35f, 50.0, null});
    }

    private void add(String id, String name, String description, String className, int price) {
        catalogue.put(id, BackendServer.map("id", id, "name", name, "description", description,
                "className", className, "activationType", "SIEBEL", "subscriptionPrice", price,
                "imageUrl", "images/offers/" + id + ".png"));
    }

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        synchronized (this) {
            if (path.equals("RESTv2/menu.json")) {
                return BackendServer.status(BackendServer.OK, "menu", menus());
            }
            if (path.equals("RESTv2/gethighlights.json")) {
                if (highlightsDown) {
                    return BackendServer.status(SERVICE_EXCEPTION);
                }
                List<Object> highlights = new ArrayList<>();
                for (Map<String, Object> product : catalogue.values()) {
                    // (add-ons are offered by the next-best-action offer that names them)
                    if (!active.contains(product.get("id")) && !"addons".equals(product.get("className"))) {
                        highlights.add(product);
                    }
                }
                return BackendServer.status(BackendServer.OK, "highlights", highlights);
            }
            if (path.startsWith("RESTv2/promotionslist/") || path.startsWith("RESTv2/iotofferslist/")) {
                Map<String, Object> product = catalogue.get(path.substring(path.lastIndexOf('/') + 1).replace(".json", ""));
                return product == null ? BackendServer.status(3)
                        : BackendServer.status(BackendServer.OK, "shortProducts", List.of(detail(product)));
            }
            if (path.startsWith("mva/product/pega/")) {
                // a Pega offer's product of the catalogue, named with the choice the user picked; an unknown id is refused
                String id = path.substring(path.lastIndexOf('/') + 1);
                pegaProducts.add(id + " " + params.get("campaignName"));
                return catalogue.containsKey(id) ? BackendServer.status(BackendServer.OK, "product", detail(catalogue.get(id)))
                        : BackendServer.status(SERVICE_EXCEPTION);
            }
            if (path.equals("RESTv2/manageproduct.json")) {
                return manage(params);
            }
            if (path.startsWith("mva/swap/")) {
                return swap(path.substring("mva/swap/".length()), params, account);
            }
            return null;
        }
    }

    private Map<String, Object> manage(Map<String, String> params) {
        Map<String, Object> product = catalogue.get(params.get("ProductId"));
        if (product == null) {
            return BackendServer.status(3, "changeSuccess", false);
        }
        boolean disable = "DELETE".equalsIgnoreCase(params.get("Action"));
        if (disable) {
            active.remove(product.get("id"));
            return BackendServer.status(BackendServer.OK, "changeSuccess", true);
        }
        int price = (Integer) product.get("subscriptionPrice");
        if (!charge(price)) {
            return BackendServer.status(SERVICE_EXCEPTION, "changeSuccess", false, "statusMessage", "insufficientbalance");
        }
        active.add((String) product.get("id"));
        return BackendServer.status(BackendServer.OK, "changeSuccess", true);
    }

    private Map<String, Object> swap(String step, Map<String, String> params, BackendServer.Account account) {
        Map<String, Object[]> plans = account.plans;
        String plan = account.plan;
        String id = step.substring(step.indexOf('/') + 1);
        if (step.startsWith("products/")) {
            return plans.containsKey(id) && !id.equals(plan) ? BackendServer.status(BackendServer.OK, "results",
                    BackendServer.map("subCategory", List.of(BackendServer.map("productOffering", List.of(offering(id)),
                            "product", List.of(product(plan))))))
                    // no plan on offer under this id (none given, or the current one): no code, the app's own texts
                    : BackendServer.status(SERVICE_EXCEPTION);
        }
        if (step.startsWith("summary/")) {
            return plans.containsKey(id) ? BackendServer.status(BackendServer.OK, "results", BackendServer.map(
                    "product", List.of(product(plan)), "productOffering", List.of(offering(id)), "fisId", "FIS-" + id))
                    : BackendServer.status(SERVICE_EXCEPTION, "statusMessage", "DXL-PO-001");
        }
        if (step.equals("eligibility")) {
            // a swap is possible while the catalogue holds a plan other than the current one
            return plans.size() > 1 ? BackendServer.status(BackendServer.OK)
                    : BackendServer.status(SERVICE_EXCEPTION, "statusMessage", "DXL-EL-001");
        }
        if (step.equals("shoppingcart")) {
            if (!plans.containsKey(params.get("productOfferingId"))) {
                return BackendServer.status(SERVICE_EXCEPTION, "statusMessage", "DXL-SC-001");
            }
            String cart = "CART-" + (carts.size() + 1);
            carts.put(cart, params.get("productOfferingId"));
            return BackendServer.status(BackendServer.OK, "results", BackendServer.map("id", cart));
        }
        if (step.equals("createtoken") || step.startsWith("resendtoken/")) {
            String token = step.equals("createtoken") ? "TOKEN-" + (codes.size() + 1) : id;
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(token, code);
            validTokens.remove(token);
            lastSms = "Your code to change plan is " + code + ".";
            return BackendServer.status(BackendServer.OK, "results", BackendServer.map(
                    "communication", BackendServer.map("receiver", List.of(BackendServer.map("phoneNumber", account.msisdn))),
                    "securityToken", BackendServer.map("id", List.of(BackendServer.map("name", "id", "value", token)),
                            "maxGenerations", "3", "maxVerifications", "3")));
        }
        if (step.equals("validatetoken")) {
            String code = codes.get(params.get("codeKey"));
            if (code == null || !code.equals(params.get("pin"))) {
                return BackendServer.status(SERVICE_EXCEPTION, "statusMessage", "DXL-OCH-002");
            }
            validTokens.add(params.get("codeKey"));
            return BackendServer.status(BackendServer.OK, "results", BackendServer.map("securityToken", BackendServer.map("status", "Valid")));
        }
        if (step.startsWith("productorder/")) {
            String target = carts.get(id);
            if (target == null || validTokens.isEmpty() || !("FIS-" + target).equals(params.get("fisId"))) {
                return BackendServer.status(SERVICE_EXCEPTION, "statusMessage", "DXL-PO-002");
            }
            validTokens.clear();
            carts.remove(id);
            account.plan = target;
            String email = "ana.silva@example.com";
            return BackendServer.status(BackendServer.OK, "email", email,
                    "results", BackendServer.map("id", "ORDER-" + (++orders)), "operationResult", BackendServer.map(
                            "type", "success", "description", BillsArea.text("Your plan is now " + plans.get(account.plan)[0]),
                            "subDescription", BillsArea.text("The details of your order were sent to " + email),
                            "buttons", List.of(BackendServer.map("label", BillsArea.text("Close"), "type", "main",
                                    "action", "action:close"))));
        }
        return null;
    }

    private Map<String, Object> offering(String id) {
        Object[] p = account.plans.get(id);
        return BackendServer.map("id", id, "name", p[0], "description", p[1], "productOfferingPrice",
                List.of(BackendServer.map("priceType", "recurring", "recurringChargePeriodType", "month",
                        "price", BackendServer.map("value", p[2], "unit", "€"))));
    }

    private Map<String, Object> product(String id) {
        return BackendServer.map("id", id, "name", account.plans.get(id)[0], "description", account.plans.get(id)[1]);
    }

    private Map<String, Object> detail(Map<String, Object> product) {
        return BackendServer.map("productID", product.get("id"), "productName", product.get("name"),
                "description", product.get("description"), "longDescription", product.get("description"),
                "type", product.get("className"), "subscriptionPrice", product.get("subscriptionPrice"),
                "activationType", product.get("activationType"), "subscribable", true,
                "characteristics", BackendServer.map("activationtype", product.get("activationType"), "allowdeactivation", 1),
                "subscribed", active.contains(product.get("id")));
    }

    private List<Object> menus() {
        List<Object> entries = new ArrayList<>();
        int order = 0;
        for (String[] section : new String[][] {{"Tariff_Home", "Tariff plans"}, {"0$$7$$" + SubscribeArea.SPECIAL_OFFERS, "Special offers"},
                {"IoT_Offers_Home", "Connected devices"}}) {
            // the special offers' row is a product link to their list (Special_Offers_Home's section has no list)
            entries.add(BackendServer.map("id", 100 + order, "order", order++, "type", section[0].contains("$$") ? "product" : "page",
                    "localizedString", section[1], "shortDescription", "", "destinationUrl", section[0]));
        }
        List<Object> network = new ArrayList<>();
        for (String[] page : new String[][] {{"NetPerform_SpeedTest", "Speed checker", "Test your connection's speed"},
                {"NetPerform_Network", "Data usage", "Your data use this week"}}) {
            network.add(BackendServer.map("id", 300 + network.size(), "order", network.size(), "type", "page",
                    "localizedString", page[1], "shortDescription", page[2], "destinationUrl", page[0]));
        }
        return new ArrayList<>(List.of(
                BackendServer.map("id", 1, "title", "Home", "menuEntrys", Collections.emptyList()),
                BackendServer.map("id", 10, "title", "OffersAndExtras_Home", "menuEntrys", entries),
                BackendServer.map("id", 20, "title", "ClubeViva_Home", "menuEntrys", List.of(BackendServer.map("id", 200, "order", 0, "type", "url", "localizedString", "Help", "shortDescription", "Questions about the club", "destinationUrl", account.pagesUrl + "clubeviva/help.html", "iconSubMenu", "help.png"))),
                BackendServer.map("id", 30, "title", "NetPerform_Home", "menuEntrys", network)));
    }

    /** The account's active products (SubscribeArea keeps its own products among them). */
    Set<String> active() {
        return active;
    }

    /** Charges the balance with this price, or answers false when it is short. */
    boolean charge(int cents) {
        synchronized (account) {
            if (cents > account.balance) {
                return false;
            }
            account.balance -= cents;
            return true;
        }
    }

    /** The catalogue's products of this class, as the product services answer them (SectionsArea's lists). */
    synchronized List<Map<String, Object>> products(String className) {
        List<Map<String, Object>> products = new ArrayList<>();
        for (Map<String, Object> product : catalogue.values()) {
            if (className.equals(product.get("className"))) {
                products.add(detail(product));
            }
        }
        return products;
    }

    /** The plans (id -> name, description, monthly price), in the catalogue's order. */
    synchronized Map<String, Object[]> plans() {
        return new LinkedHashMap<>(account.plans);
    }

    /** Adds a product the account already has to the catalogue (SectionsArea's promotions). */
    synchronized void addActive(String id, String name, String description, String className) {
        add(id, name, description, className, 0);
        active.add(id);
    }

    /** Adds a plan (id, name, description, monthly price, data in GB and minutes, null: unlimited) to the ones on offer (TariffArea's). */
    synchronized void addPlan(String id, String name, String description, float price, Double data, Double minutes) {
        account.plans.put(id, new Object[] {name, description, price, data, minutes});
    }

    /** Makes this plan the account's (TariffArea's change of tariff). */
    synchronized void setPlan(String id) {
        account.plan = id;
    }
}
