package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's change of tariff (the real server can't be had), on the plans and balance that
 * OffersArea keeps. The tariffs (groupedtariffplans) are its plans, a cheaper one and the youth brand's one added.
 * The change's check (changetariff) answers the checkout: the first month's price against the balance; its
 * confirmation pays the price from the balance and makes the plan the account's, or, with the balance short, keeps
 * the change pending until a top-up; a tariff already current or a second change while one is pending is refused.
 * A youth-brand plan is a swap (policy pol300003): swaptoyorn asks for the proof of ID (C0209) until the form comes
 * with the card's photo, records the document it was sent and then makes the youth plan the account's; a client
 * born too early for the brand is refused. The pending orders check refuses while a change waits for its top-up.
 */
public final class TariffArea implements BackendServer.Area {

    /** The youth brand's age limit. */
    static final int YOUTH_AGE = 30;

    private final OffersArea offers;
    private final List<String> youth = new ArrayList<>();
    /** The pending change's plan (the balance was short), or null. */
    private String pending;
    /** The documents the swap form sent with its proof of ID: national id -> the form's fields. */
    private final Map<String, Map<String, String>> documents = new LinkedHashMap<>();

    TariffArea(OffersArea offers) {
        this.offers = offers;
        offers.addPlan("PLAN_S", "Red S", "Unlimited calls and 3 GB", 8f, 3.0, null);
        offers.addPlan("PLAN_YORN", "Yorn X", "Unlimited data for under 30s", 5f, null, 500.0);
        youth.add("PLAN_YORN");
    }

    public synchronized String pending() {
        return pending;
    }

    /** The document the swap form sent for this national id (its fields, the photo as sent), or null. */
    public synchronized Map<String, String> document(String nationalId) {
        return documents.get(nationalId);
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        switch (path) {
            case "RESTv2/groupedtariffplans.json":
                return BackendServer.status(BackendServer.OK, "results", tariffGroups());
            case "mva/changetariff":
                return change(params);
            case "mva/swaptoyorn":
                return swap(params);
            case "mva/pendingswaps/pendingorders":
                // a change of tariff waits for a top-up: no other until it is done
                return pending == null ? BackendServer.status(BackendServer.OK) : BackendServer.status(OffersArea.SERVICE_EXCEPTION,
                        "operationResult", result("error", "texts.changetariff.result.error.title"));
            default:
                return null;
        }
    }

    /** The plans grouped by their family (the name's first word), the current plan subscribed. */
    private List<Object> tariffGroups() {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Map.Entry<String, Object[]> plan : offers.plans().entrySet()) {
            String name = (String) plan.getValue()[0];
            groups.computeIfAbsent(name.split(" ")[0], k -> new ArrayList<>()).add(BackendServer.map("productID", plan.getKey(),
                    "productName", name, "shortDescription", plan.getValue()[1], "longDescription", plan.getValue()[1],
                    "description", plan.getValue()[1], "type", "tariff", "activationType", "SIEBEL", "subscriptionPrice",
                    price(plan.getKey()), "subscribable", true, "subscribed", plan.getKey().equals(offers.plan()),
                    "isYouTariff", youth.contains(plan.getKey())));
        }
        List<Object> results = new ArrayList<>();
        for (Map.Entry<String, List<Object>> group : groups.entrySet()) {
            results.add(BackendServer.map("name", group.getKey(), "description", group.getValue().size() + " plans",
                    "plansList", group.getValue()));
        }
        return results;
    }

    private int price(String plan) {
        return Math.round((Float) offers.plans().get(plan)[2] * 100);
    }

    private Map<String, Object> change(Map<String, String> params) {
        String tariff = params.get("tariffID");
        if (!offers.plans().containsKey(tariff) || tariff.equals(offers.plan()) || pending != null) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "tariffchangerefused",
                    "operationResult", result("error", "texts.changetariff.result.error.title"));
        }
        if (!"confirmation".equals(params.get("operation"))) {
            if (youth.contains(tariff) && !youth.contains(offers.plan())) {
                return BackendServer.status(2, "statusMessage", "pol300003", "checkout", BackendServer.map("fisId", "FIS-" + tariff));
            }
            return BackendServer.status(BackendServer.OK, "changeSuccess", false, "checkout", screen(tariff, "texts.screen.changetariff.checkout"));
        }
        if (!("FIS-" + tariff).equals(params.get("fisId"))) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "fisid",
                    "operationResult", result("error", "texts.changetariff.result.error.title"));
        }
        if (!offers.charge(price(tariff))) {
            pending = tariff;
            return BackendServer.status(31, "pendingChange", screen(tariff, "texts.screen.changetariff.pending"));
        }
        offers.setPlan(tariff);
        return BackendServer.status(BackendServer.OK, "changeSuccess", true,
                "operationResult", result("success", "texts.changetariff.result.success.title"));
    }

    /** The checkout or pending screen of a change to this plan: its name, the price against the balance. */
    private Map<String, Object> screen(String tariff, String title) {
        int price = price(tariff);
        int balance = offers.balance();
        int missing = Math.max(0, price - balance);
        return BackendServer.map("titleScreen", BillsArea.text(title),
                "subtitleScreen", BillsArea.text((String) offers.plans().get(tariff)[0]),
                "body", List.of(BillsArea.text((String) offers.plans().get(tariff)[1])),
                "buttons", List.of(BackendServer.map("type", "main", "label", BillsArea.text(missing > 0 ? "Top up" : "Confirm"), "action", "confirm"),
                        BackendServer.map("type", "secondary", "label", BillsArea.text("Cancel"), "action", "cancel")),
                "tableLeftColumn", List.of(BillsArea.text("First month"), BillsArea.text("Monthly"), BillsArea.text("Total"),
                        BillsArea.text("Current balance"), BillsArea.text("Top-up needed")),
                "tableRightColumn", List.of(price, price, price, balance, missing),
                "amountToPayInCents", price, "actualBalanceInCents", balance, "amountMissingInCents", missing,
                "totalAmountInCents", price, "fisId", "FIS-" + tariff);
    }

    private Map<String, Object> swap(Map<String, String> params) {
        String tariff = params.get("tariffID");
        if (!youth.contains(tariff) || !("FIS-" + tariff).equals(params.get("fisId"))) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "swaprefused");
        }
        int year = params.get("birthYear") == null ? 0 : Integer.parseInt(params.get("birthYear"));
        if (Calendar.getInstance().get(Calendar.YEAR) - year > YOUTH_AGE) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "C0211",
                    "operationResult", result("error", "texts.screen.swap.yorn.error.age"));
        }
        if (params.get("nationalIdFrontImage") == null) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "C0209");
        }
        Map<String, String> document = new LinkedHashMap<>();
        for (String field : new String[] {"clientName", "birthYear", "nationalId", "nationalIdCheckDigit", "nationalIdFrontImage"}) {
            document.put(field, params.get(field));
        }
        documents.put(params.get("nationalId"), document);
        offers.setPlan(tariff);
        return BackendServer.status(BackendServer.OK, "operationResult", result("success", "texts.screen.swap.yorn.success.title"));
    }

    private static Map<String, Object> result(String type, String key) {
        return BackendServer.map("type", type, "description", BillsArea.text(key), "buttons",
                List.of(BackendServer.map("label", BillsArea.text("texts.error.main.button"), "type", "main", "action", "action:close")));
    }

    /** Leaves a change to this plan pending (an order waiting for its top-up), as a short balance does. */
    public synchronized void setPending(String plan) {
        pending = plan;
    }

    /** Whether this plan is the youth brand's (the dashboard then shows the brand's cards). */
    synchronized boolean isYouth(String plan) {
        return youth.contains(plan);
    }
}
