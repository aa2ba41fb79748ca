package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's offers section lists and Pega events (the real server can't be had), on the offers
 * catalogue of {@link OffersArea} (TariffArea answers the tariff plans): the IoT offers and promotions split into the active and the available ones, the detail of the product the Pega campaign
 * {@link #RETENTION} is about (the account's GPS tracker, one contact per product and number), and the Pega events it
 * received. It answers before OffersArea, which answers the details of the other products.
 */
public final class SectionsArea implements BackendServer.Area {

    /** The Pega campaign about the account's GPS tracker. */
    public static final String RETENTION = "IOT-RETENTION";
    private static final String TRACKER = "IOT-TRACKER";

    private final OffersArea offers;
    /** The Pega events received, oldest first: each one's event, campaign id and campaign contact id. */
    private final List<String> events = new ArrayList<>();

    SectionsArea(OffersArea offers) {
        this.offers = offers;
        offers.addActive("PROMO-DOUBLE", "Double data", "Twice the data of your plan for three months", "promotion");
        offers.addActive(TRACKER, "GPS Tracker", "Find your things on the map", "OfertaIOT");
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        switch (path) {
            case "RESTv2/iotofferslist.json":
                return split("OfertaIOT");
            case "RESTv2/promotionslist.json":
                return split("promotion");
            case "mva/pega/event":
                synchronized (this) {
                    events.add(params.get("event") + " " + params.get("campaignId") + " " + params.get("campaignContactId"));
                }
                return BackendServer.status(BackendServer.OK);
            case "RESTv2/iotofferslist/" + TRACKER + ".json":
                for (Map<String, Object> product : offers.products("OfertaIOT")) {
                    if (TRACKER.equals(product.get("productID"))) {
                        product.put("pegaDetails", BackendServer.map("campaignId", RETENTION, "campaignContactId",
                                TRACKER + "-" + account.msisdn, "offerName", product.get("productName")));
                        return BackendServer.status(BackendServer.OK, "shortProducts", List.of(product));
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private Map<String, Object> split(String className) {
        List<Object> active = new ArrayList<>();
        List<Object> available = new ArrayList<>();
        for (Map<String, Object> product : offers.products(className)) {
            (Boolean.TRUE.equals(product.get("subscribed")) ? active : available).add(product);
        }
        return BackendServer.status(BackendServer.OK, "activatedProducts", active, "planExtraContainers", available);
    }
}
