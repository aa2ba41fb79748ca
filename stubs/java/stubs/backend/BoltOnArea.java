package stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's data bolt-on services (the real server can't be had): the plan's data counter (from
 * the account's counters, BackendServer.Account) with the bolt-ons on offer (counters), and the purchase of one
 * (manageproduct), which charges its price to OffersArea's balance, or is refused when the balance is short; each
 * bolt-on bought adds its gigabytes to the account's data, which every area's counters show.
 */
public final class BoltOnArea implements BackendServer.Area {

    private final OffersArea offers;
    /** bolt-on id -> data in GB and price in cents */
    private final Map<String, int[]> boltOns = new LinkedHashMap<>();
    /** The bolt-ons bought, in order. */
    public final List<String> bought = new CopyOnWriteArrayList<>();

    BoltOnArea(OffersArea offers) {
        this.offers = offers;
        boltOns.put("BOLTON-1GB", new int[] {1, 300});
        boltOns.put("BOLTON-5GB", new int[] {5, 800});
        boltOns.put("BOLTON-20GB", new int[] {20, 2000});
    }

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (path.equals("RESTv2/counters.json")) {
            return counters(account);
        }
        if (path.equals("mva/counters/addon")) {
            // my plan's add-ons: each bolt-on bought this month, its data added to the plan's
            List<Object> addons = new ArrayList<>();
            for (String id : bought) {
                addons.add(BackendServer.map("counterName", BackendServer.map("i18nKey", "Bolt-on " + boltOns.get(id)[0] + " GB"),
                        "counterCurrentValue", BackendServer.map("i18nKey", boltOns.get(id)[0] + " GB"), "counterConsumptionPercentage", 0.0,
                        "counterCurrentText", BackendServer.map("i18nKey", "added to your data"),
                        "counterRenewalText", BackendServer.map("i18nKey", "Until the end of the month")));
            }
            return BackendServer.status(BackendServer.OK, "counters", addons);
        }
        int[] boltOn = boltOns.get(params.get("ProductId"));
        if (!path.equals("RESTv2/manageproduct.json") || boltOn == null) {
            return null;
        }
        if (!offers.charge(boltOn[1])) {
            return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "changeSuccess", false, "statusMessage",
                    "insufficientbalance", "operationResult", result("error", "Your balance is short of "
                            + euros(boltOn[1] - offers.balance()) + " for this bolt-on"));
        }
        bought.add(params.get("ProductId"));
        account.dataBought += boltOn[0];
        return BackendServer.status(BackendServer.OK, "changeSuccess", true, "operationResult", result("success",
                boltOn[0] + " GB added to your data; your balance is " + euros(offers.balance())));
    }

    private Map<String, Object> counters(BackendServer.Account account) {
        Object[] data = account.counters().get(0);
        List<Object> offered = new ArrayList<>();
        for (Map.Entry<String, int[]> boltOn : boltOns.entrySet()) {
            offered.add(BackendServer.map("id", boltOn.getKey(), "valueTag", boltOn.getValue()[0] + " GB",
                    "priceTag", euros(boltOn.getValue()[1])));
        }
        int used = (int) Math.round((Double) data[1] * 1024);
        int max = data[2] == null ? 0 : (int) Math.round((Double) data[2] * 1024);
        return BackendServer.status(BackendServer.OK, "boltOnCounter", BackendServer.map("id", "DATA",
                "trafficType", "data", "unitOfMeasure", "MB", "consumed", used, "maxAllowed", max,
                "remaining", Math.max(max - used, 0), "hasLimit", data[2] != null, "counterAddons", offered));
    }

    private static Map<String, Object> result(String type, String description) {
        return BackendServer.map("type", type, "description", BackendServer.map("i18nKey", description), "buttons",
                List.of(BackendServer.map("label", BackendServer.map("i18nKey", "texts.mva10.addons.bolton." + type + ".button"),
                        "type", "main", "action", "action:close")));
    }

    private static String euros(int cents) {
        return String.format(Locale.ROOT, "%d.%02d €", cents / 100, cents % 100);
    }
}
