package stubs.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's subscription services beyond the plain one (the real server can't be had): special
 * offers of the IoT list (iotofferslist/...), some of them add-ons, and member-get-member campaigns (mgmcampaign,
 * mgminvite). Its products are paid from {@link OffersArea}'s balance and kept among its active products. An offer
 * of a group that holds an active product answers the conflict (the product to add, the ones to remove) until
 * it is forced; an add-on answers its checkout first and is charged on the next request, or, with the balance
 * short, stays pending payment (nothing here pays it). Invites are recorded, one per friend's number. Its special
 * offers answer their product (product/specialoffer/...) and, together, their list (iotofferslist/SPECIAL-OFFERS, which
 * the offers home's Special offers row links to). One offer per activation route: the legacy call me's calls
 * (callme) are recorded, a ring-back tone (ringdingsubscribe) is charged and made active.
 */
public final class SubscribeArea implements BackendServer.Area {

    /** The list of the special offers (the offers home's Special offers row links to it). */
    static final String SPECIAL_OFFERS = "SPECIAL-OFFERS";

    private final OffersArea offers;
    /** product id -> id, name, type, price in cents, group, activation type, its detail (number, address or link) */
    private final Map<String, Object[]> catalogue = new LinkedHashMap<>();
    private final Set<String> checkouts = new HashSet<>();
    /** add-on id -> amount missing in cents */
    private final Map<String, Integer> pendingPayments = new LinkedHashMap<>();
    /** campaign id -> name, conditions */
    private final Map<String, String[]> campaigns = new LinkedHashMap<>();
    /** friend's number -> campaign id, friend's name, client's number */
    private final Map<String, String[]> invites = new LinkedHashMap<>();
    /** The calls the legacy call me asked for: the number to call and the product, oldest first. */
    public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

    SubscribeArea(OffersArea offers) {
        this.offers = offers;
        add("IOT-DATA-10", "Weekend Data 10 GB", "OfertaIOT", 300, "weekend");
        add("IOT-DATA-20", "Weekend Data 20 GB", "OfertaIOT", 400, "weekend");
        add("IOT-ROAM-EU", "Roaming Europe", "addons", 200, null);
        add("IOT-ROAM-WORLD", "Roaming World", "addons", 2500, null);
        add("SPECIAL-SUMMER", "Summer Special 30 GB", "specialoffer", 600, null);
        add("SPECIAL-WEEKEND", "Weekend Special 10 GB", "specialoffer", 300, null);
        // one offer per activation route: call me (legacy, BySide), a free call, an address, the mobile site, a deep link, a ring-back tone
        add("IOT-ALARM", "Home Alarm", "OfertaIOT", 900, null, "CALLME");
        add("IOT-CAMERAS", "Home Cameras", "OfertaIOT", 1200, null, "BYSIDE");
        add("IOT-PET", "Pet Tracker", "OfertaIOT", 300, null, "IVR", "tel:16912");
        add("IOT-BIKE", "Bike Tracker", "OfertaIOT", 400, null, "URL", "https://www.example.com/offers/bike-tracker");
        add("IOT-TABLET", "Tablet Data", "OfertaIOT", 800, null, "VDFMobileSite", "https://www.example.com/offers/tablet-data");
        add("IOT-BOOST", "Data Boost", "OfertaIOT", 300, null, "deeplink", "mcare://page/Addons_Bolt_On");
        add("RBT-SUMMER", "Summer Ring-back Tone", "OfertaIOT", 100, null, "RBTREAL");
        offers.active().add("IOT-DATA-10");
        campaigns.put("42", new String[] {"Bring a Friend", "Both get 5 GB for each friend who joins."});
    }

    private void add(String id, String name, String type, int price, String group, String... activation) {
        catalogue.put(id, new Object[] {id, name, type, price, group, activation.length > 0 ? activation[0] : "SIEBEL",
                activation.length > 1 ? activation[1] : null});
    }

    public synchronized boolean isPendingPayment(String productId) {
        return pendingPayments.containsKey(productId);
    }

    /** The recorded invite to this friend's number (campaign id, friend's name, client's number, client's name), or null. */
    public synchronized String[] invite(String friendMsisdn) {
        return invites.get(friendMsisdn);
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (path.equals("RESTv2/iotofferslist/" + SPECIAL_OFFERS + ".json")) {
            List<Object> specials = new ArrayList<>();
            for (Object[] product : catalogue.values()) {
                if ("specialoffer".equals(product[2])) {
                    specials.add(product(product));
                }
            }
            return BackendServer.status(BackendServer.OK, "shortProducts", specials);
        }
        if (path.startsWith("RESTv2/iotofferslist/")) {
            Object[] product = catalogue.get(path.substring(path.lastIndexOf('/') + 1).replace(".json", ""));
            return product == null ? null : BackendServer.status(BackendServer.OK, "shortProducts", List.of(product(product)));
        }
        if (path.startsWith("mva/product/specialoffer/")) {
            // only the catalogue's special offers; another id is not found
            Object[] product = catalogue.get(path.substring(path.lastIndexOf('/') + 1));
            return product == null || !"specialoffer".equals(product[2]) ? BackendServer.status(OffersArea.SERVICE_EXCEPTION)
                    : BackendServer.status(BackendServer.OK, "product", product(product));
        }
        if (path.equals("RESTv2/manageproduct.json") && catalogue.containsKey(params.get("ProductId"))) {
            synchronized (offers) {
                return manage(catalogue.get(params.get("ProductId")), params);
            }
        }
        if (path.equals("RESTv2/callme.json")) {
            // the legacy call me: a national mobile number is called about a call-me offer
            Object[] product = catalogue.get(params.get("Param1"));
            String number = String.valueOf(params.get("Number2call"));
            if (product == null || !"CALLME".equals(product[5]) || !number.matches("9\\d{8}")) {
                return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "invalidcallme");
            }
            calls.add(number + " " + product[0]);
            return BackendServer.status(BackendServer.OK);
        }
        if (path.equals("RESTv2/ringdingsubscribe.json")) {
            // a ring-back tone, confirmed on the phone, is charged to the balance and made active
            Object[] product = catalogue.get(params.get("ProductId"));
            if (product == null || !"RBTREAL".equals(product[5])) {
                return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "changeSuccess", false);
            }
            synchronized (offers) {
                if (!offers.charge((Integer) product[3])) {
                    return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "changeSuccess", false, "statusMessage", "insufficientbalance");
                }
                offers.active().add((String) product[0]);
            }
            return BackendServer.status(BackendServer.OK, "changeSuccess", true);
        }
        if (path.startsWith("RESTv2/mgmcampaign/")) {
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
            String[] campaign = campaigns.get(id);
            return campaign == null ? BackendServer.status(OffersArea.SERVICE_EXCEPTION)
                    : BackendServer.status(BackendServer.OK, "campaign", BackendServer.map("id", Long.parseLong(id),
                    "name", campaign[0], "description", campaign[1], "conditions", campaign[1], "activationType", "FORM"));
        }
        if (path.contains("mgminvite")) {
            String friend = params.get("FriendMsisdn");
            // a friend's mobile number other than the client's, invited once, by the client from the account's number
            if (!campaigns.containsKey(params.get("CampaignId")) || friend == null || !friend.matches("9\\d{8}")
                    || friend.equals(account.msisdn) || invites.containsKey(friend) || !account.msisdn.equals(params.get("ClientMsisdn"))) {
                return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "statusMessage", "invalidinvite");
            }
            invites.put(friend, new String[] {params.get("CampaignId"), params.get("FriendName"), params.get("ClientMsisdn"),
                    params.get("ClientName")});
            return BackendServer.status(BackendServer.OK, "operationResult", BackendServer.map("type", "success",
                    "title", BackendServer.map("i18nKey", "texts.screen.membergetmember.invite.result.success.title"),
                    "description", BackendServer.map("i18nKey", "Invite sent to " + params.get("FriendName")),
                    "buttons", List.of(BackendServer.map("type", "main", "action", "close", "label", BackendServer.map("i18nKey", "texts.inapp.close")))));
        }
        return null;
    }

    private Map<String, Object> manage(Object[] product, Map<String, String> params) {
        String id = (String) product[0];
        int price = (Integer) product[3];
        Set<String> active = offers.active();
        if ("DELETE".equalsIgnoreCase(params.get("Action"))) {
            active.remove(id);
            return BackendServer.status(BackendServer.OK, "changeSuccess", true);
        }
        List<String> conflicting = new ArrayList<>();
        for (Object[] other : catalogue.values()) {
            if (product[4] != null && product[4].equals(other[4]) && other != product && active.contains(other[0])) {
                conflicting.add((String) other[0]);
            }
        }
        if (!conflicting.isEmpty() && !"true".equals(params.get("ForceSubscribe"))) {
            List<String> removed = new ArrayList<>();
            for (String other : conflicting) {
                removed.add((String) catalogue.get(other)[1]);
            }
            return BackendServer.status(BackendServer.OK, "changeSuccess", false,
                    "productsToAdd", List.of(product[1]), "productsToRemove", removed);
        }
        boolean addon = "addons".equals(product[2]);
        if (price > offers.balance()) {
            if (!addon) {
                return BackendServer.status(OffersArea.SERVICE_EXCEPTION, "changeSuccess", false, "statusMessage", "insufficientbalance");
            }
            pendingPayments.put(id, price - offers.balance());
            return BackendServer.status(31, "changeSuccess", false, "pendingChange", screen(product,
                    "amountMissingInCents", price - offers.balance()));
        }
        if (addon && !checkouts.remove(id) && !"true".equals(params.get("IsConfirmation"))) {
            checkouts.add(id);
            return BackendServer.status(BackendServer.OK, "changeSuccess", false, "checkout", screen(product));
        }
        offers.charge(price);
        active.removeAll(conflicting);
        active.add(id);
        return BackendServer.status(BackendServer.OK, "changeSuccess", true);
    }

    /** The payment screen of an add-on: its name, price and the balance, with these amounts beside. */
    private Map<String, Object> screen(Object[] product, Object... amounts) {
        Map<String, Object> screen = BackendServer.map("titleScreen", BackendServer.map("i18nKey", product[1]),
                "subtitleScreen", BackendServer.map("i18nKey", "texts.screen.subscribe.addon.price"),
                "tableLeftColumn", List.of(BackendServer.map("i18nKey", product[1])), "tableRightColumn", List.of(product[3]),
                "amountToPayInCents", product[3], "actualBalanceInCents", offers.balance(), "totalAmountInCents", product[3],
                "buttons", List.of(BackendServer.map("type", "main", "action", "confirm", "label", BackendServer.map("i18nKey", "texts.inapp.confirm")),
                        BackendServer.map("type", "secondary", "action", "cancel", "label", BackendServer.map("i18nKey", "texts.inapp.cancel"))));
        screen.putAll(BackendServer.map(amounts));
        return screen;
    }

    private Map<String, Object> product(Object[] product) {
        boolean active = offers.isActive((String) product[0]);
        return BackendServer.map("productID", product[0], "productName", product[1], "description", product[1],
                "longDescription", product[1], "type", product[2], "subscriptionPrice", product[3],
                "subscribable", true, "subscribed", active, "activationType", product[5], "detailActivationType", product[6],
                "characteristics", BackendServer.map("activationtype", product[5], "detailactivationtype", product[6], "allowdeactivation", 1));
    }
}
