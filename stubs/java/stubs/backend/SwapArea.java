package stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.status;

/**
 * Stand-in for the backend's change-of-plan services (mva/swap/..., part of the backend stand-in, see BackendServer):
 * the plans the account may move to, the shopping carts, the SMS codes that confirm a change (a code is "sent" to the
 * account's number: {@link #lastCode()}) and the orders. An order whose cart's code was validated changes the plan.
 */
public final class SwapArea implements BackendServer.Area {

    private static final int SERVICE_EXCEPTION = 3;
    private static final int MAX_VERIFICATIONS = 3;

    /** plan id -> name, description, monthly price */
    private final Map<String, Object[]> plans = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String plan = "RED-S";
    /** cart id -> the plan it orders */
    private final Map<String, String> carts = new HashMap<>();
    /** code key -> the code sent for it, and how many checks are left */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> checksLeft = new HashMap<>();
    private boolean confirmed;
    private String lastCode;
    private final List<String> orders = new ArrayList<>();

    public SwapArea() {
        plans.put("RED-S", new Object[]{"Red S", "Calls and 5 GB", 19.5});
        plans.put("RED-L", new Object[]{"Red L", "Unlimited calls", 29.5});
    }

    /** The account's plan now. */
    public synchronized String plan() {
        return plan;
    }

    /** The code of the last SMS sent to the account's number. */
    public synchronized String lastCode() {
        return lastCode;
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params,
                                                   BackendServer.Account account) {
        if (!path.startsWith("mva/swap/")) {
            return null;
        }
        String[] parts = path.substring("mva/swap/".length()).split("/", 2);
        String arg = parts.length > 1 ? parts[1] : null;
        switch (parts[0]) {
            case "eligibility":
                return status(BackendServer.OK);
            case "products":
                List<Object> offerings = new ArrayList<>();
                for (String id : plans.keySet()) {
                    if (!id.equals(plan)) {
                        offerings.add(offering(id));
                    }
                }
                return status(BackendServer.OK, "results", map("subCategory", Collections.singletonList(
                        map("productOffering", offerings, "product", Collections.singletonList(product(plan))))));
            case "summary":
                if (!plans.containsKey(arg) || arg.equals(plan)) {
                    return status(SERVICE_EXCEPTION, "statusMessage", "dxl-st-004");
                }
                return status(BackendServer.OK, "results", map("product", Collections.singletonList(product(plan)),
                        "productOffering", Collections.singletonList(offering(arg)), "fisId", "FIS-" + arg));
            case "shoppingcart": {
                String target = params.get("productOfferingId");
                if (!plans.containsKey(target) || target.equals(plan) || !plan.equals(params.get("productId"))) {
                    return status(SERVICE_EXCEPTION, "statusMessage", "dxl-st-004");
                }
                String cart = "CART-" + (carts.size() + 1);
                carts.put(cart, target);
                return status(BackendServer.OK, "results", map("id", cart));
            }
            case "createtoken":
            case "resendtoken": {
                String key = arg != null && codes.containsKey(arg) ? arg : "TOKEN-" + (codes.size() + 1);
                lastCode = String.format("%04d", random.nextInt(10000));
                codes.put(key, lastCode);
                checksLeft.put(key, MAX_VERIFICATIONS);
                confirmed = false;
                return status(BackendServer.OK, "results", map(
                        "securityToken", map("id", Collections.singletonList(map("name", "id", "value", key)),
                                "maxGenerations", "3", "maxVerifications", String.valueOf(MAX_VERIFICATIONS)),
                        "communication", map("receiver", Collections.singletonList(
                                map("phoneNumber", account.msisdn)))));
            }
            case "validatetoken": {
                String key = params.get("codeKey");
                Integer left = checksLeft.get(key);
                if (left == null || left == 0) {
                    return status(SERVICE_EXCEPTION, "statusMessage", "dxl-st-002");
                }
                if (!codes.get(key).equals(params.get("pin"))) {
                    checksLeft.put(key, left - 1);
                    return status(SERVICE_EXCEPTION, "statusMessage", "dxl-och-002");
                }
                checksLeft.put(key, 0);
                confirmed = true;
                return status(BackendServer.OK, "results", map("securityToken", map("status", "Valid")));
            }
            case "productorder": {
                String target = carts.remove(arg);
                if (target == null || !confirmed) {
                    return status(SERVICE_EXCEPTION, "statusMessage", "dxl-st-005");
                }
                confirmed = false;
                plan = target;
                orders.add(arg);
                return status(BackendServer.OK, "email", account.firstName.toLowerCase() + "@example.com",
                        "results", map("id", "ORDER-" + orders.size()));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> product(String id) {
        return map("id", id, "name", plans.get(id)[0], "description", plans.get(id)[1]);
    }

    private Map<String, Object> offering(String id) {
        return map("id", id, "name", plans.get(id)[0], "description", plans.get(id)[1],
                "productOfferingPrice", Arrays.asList(map("priceType", "Price", "recurringChargePeriodType", "month",
                        "price", map("value", plans.get(id)[2], "unit", "€"))));
    }
}
