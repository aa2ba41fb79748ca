package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubs.backend.BackendServer.OK;
import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.status;

/**
 * Stand-in for the backend services of the app's screens (dashboard cards, my plan usage, search, loyalty, youth-brand
 * advantages, SOS pay and call me, value-added services barring, support's IVR contact, next-best-action offers): one
 * subscriber's points, barred services and codes, kept here and changed by the requests, and the account's one
 * balance, plan and counters (BackendServer.Account); the answers are computed from that state and the request.
 */
public final class ScreensArea implements BackendServer.Area {

    /** A SOS pay request is granted while the account's balance (in cents) is below the SOS limit. */
    static final int SOS_LIMIT_CENTS = 500;
    /** The account's bills (the dashboard's bill card shows their unpaid total). */
    private final BillsArea bills;
    public int loyaltyPoints = 1540;
    /** Whether the loyalty club knows who the member is (a prepaid member it doesn't is asked for personal data). */
    public boolean loyaltyIdentified = true;
    /** Value-added services: whether the account may manage them at all, and the services barred. */
    public boolean valueAddedBlocked;
    public final java.util.Set<String> barredServices = new java.util.HashSet<>();
    String valueAddedLastChange = "2026-11-02";
    /** Next-best-action offers that the notifications centre lists (their page loads each image at the address as given). */
    private static final String NBA_IMAGES = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/images/nba/";
    final List<Map<String, Object>> nbaOffers = new ArrayList<>(List.of(map("campaignId", "C100",
            "campaignContactId", "CC100", "offerName", "DATA_5GB", "displayName", "5 GB extra this month",
            "shortDescription", "Get 5 GB for 3 euros", "longDescription", "5 GB of data valid until the end of the month.",
            "imageUrl", NBA_IMAGES + "data_5gb.png", "rank", 1, "notificationStatus", "NEW",
            // its options (ActivationAction's JSON): the add-on of OffersArea's catalogue, on the choice picked, or none
            "provisioningProduct", List.of("Start today", "Start on the 1st"), "responseOptions", List.of(
                    nbaOption("positive", "Get 5 GB", "PRODUCT", map("id", OffersArea.NBA_ADDON, "name", "5 GB extra", "type", "addons",
                            "postpaid", false)),
                    map("behaviour", "negative", "text", "No, thanks"))),
            // a plan offer whose options call a number, open a page, ask for a call me on a branch or change the plan
            map("campaignId", "C200", "campaignContactId", "CC200", "offerName", "PLAN_L", "displayName", "Red L for you",
                    "shortDescription", "50 GB and unlimited calls", "imageUrl", NBA_IMAGES + "plan_l.png", "rank", 2,
                    "notificationStatus", "READ", "responseOptions", List.of(
                    nbaOption("positive", "Call us", "NUMBER_2_CALL", "16912"),
                    nbaOption("positive", "More about Red L", "URL", "https://www.example.com/red-l"),
                    nbaOption("positive", "Call me", "CLICK_2_CALL", "B7"),
                    nbaOption("positive", "Switch to Red L", "PRODUCT", map("id", "PLAN_L", "name", "Red L", "type", "tariff", "postpaid", true))))));
    /** Legacy (CDT) campaigns not yet answered, by id, each with its status (NEW, NOTIFIED, LATER), its options, and the
     *  products of which an acceptance names one; the answers received (campaign, option, comment, product). */
    public final Map<String, Map<String, Object>> legacyCampaigns = new java.util.LinkedHashMap<>(Map.of("L200", map("id", "L200",
            "name", "Roaming pass", "shortDescription", "Your data abroad for 7 days", "longDescription",
            "<p>Use your plan's data abroad for 7 days.</p>", "image", "images/nba/roaming.png", "provisioningType", "SO2", "provisioningProduct",
            List.of("Europe 1 GB", "World 500 MB"), "redirect", "MENU", "redirectPath", "mcare://page/My_Plan",
            "notificationStatus", "NEW", "priority", 1, "order", 1, "options", List.of(
                    map("responseValue", "ACCEPTED", "key", "texts.nbacampaigns.option.accepted"),
                    map("responseValue", "DECLINED", "key", "texts.nbacampaigns.option.declined")))));
    public final List<String> legacyAnswers = new CopyOnWriteArrayList<>();
    /** Youth-brand partners' advantages and the promotion codes generated so far, by keyword. */
    final List<Map<String, Object>> yornDiscounts = List.of(
            map("name", "Cinema", "discountMessage", "2 tickets for the price of 1", "keyword", "cinema"),
            map("name", "Gym", "discountMessage", "20% off the monthly fee", "keyword", "gym"));
    public final Map<String, String> promotionCodes = new java.util.HashMap<>();
    /** The promotion codes texted to the subscriber's phone, in order. */
    public final List<String> textedCodes = new CopyOnWriteArrayList<>();
    /** Consents the subscriber gave (rewards, partners) and the Happy programme's partner offers. */
    public final java.util.Set<String> consents = new java.util.HashSet<>();
    final List<Map<String, Object>> happyOffers = List.of(
            map("caption", "Coffee", "description", "A free coffee a week", "image", "images/happy/coffee.png"),
            map("caption", "Books", "description", "10% off every book", "image", "images/happy/books.png"));
    /** The youth brand's shakes left this month; whether the subscriber's phone is insured. */
    public int shakes = 3;
    public boolean deviceInsured;
    /** Whether the subscriber's health plan is active, and the plan's partner clinics (each with its booking page). */
    public boolean healthPlanActive;
    final List<Map<String, Object>> healthPlanOffers = List.of(
            map("caption", "Dentists", "description", "A check-up a year", "image", "images/fhc/dentists.png",
                    "linkText", "Book", "clickAction", "https://www.example.com/health-plan/dentists"),
            map("caption", "Pharmacies", "description", "15% off medicines", "image", "images/fhc/pharmacies.png",
                    "linkText", "Book", "clickAction", "https://www.example.com/health-plan/pharmacies"));
    /** Whether the call centre takes calls now; the calls it was asked to make (phone and time, "now" if none). */
    public boolean callCentreOpen = true;
    public final List<String> requestedCalls = new CopyOnWriteArrayList<>();
    /** Campaigns whose terms the subscriber accepted (the others answer that their terms must be accepted first). */
    public final java.util.Set<String> campaignsAccepted = new java.util.HashSet<>(List.of("SUMMER26"));
    /** The days the subscriber booked with a campaign's partner (booked outside the app): scheduled until then, ongoing from then. */
    public final Map<String, java.time.LocalDate> campaignBookings = new java.util.concurrent.ConcurrentHashMap<>();
    /** The Pega campaigns whose code a change-of-plan link names. */
    final java.util.Set<String> pegaCampaigns = java.util.Set.of("UPGRADE26");
    /** What the line spent outside its plan this month (calls abroad, as the network charged them), and its limit, in cents. */
    public int extraSpentCents = 320, spendingLimitCents = 3000;
    /** Whether the subscriber's phone, as the network knows it, supports 5G. */
    public boolean terminal5g = true;
    /** Login gates: whether the account's e-mail is validated (and the validation e-mails resent), and the subscriber's age. */
    public boolean emailValidated = true;
    public int validationEmailsSent;
    public int subscriberAge = 34;
    /** The services requested through the screens, in order (path and the main parameter; a form's fields are named
     *  after the request's getters: getDestination gives "Destination"). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    ScreensArea(BillsArea bills) {
        this.bills = bills;
    }

    @Override
    public Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        switch (path) {
            case "mva/dashboard/balance":
                received.add(path);
                return status(OK, "currentBalanceText", text("€"), "currentBalanceValue", text(euros(account.balance)));
            case "mva/dashboard/billing":
                received.add(path);
                int unpaid = bills.unpaidTotal();
                return status(OK, "currentBillingText", text("Current bill"), "currentBillingValue",
                        text(euros(unpaid) + " €"), "lastBillingText", text("Last bill: " + euros(bills.lastBill()) + " €"),
                        "applyWarning", unpaid > 10000);
            case "mva/dashboard/clubeviva":
                received.add(path);
                return status(OK, "points", text(loyaltyPoints + " points"), "availablePoints", text("Available points"));
            case "mva/dashboard/yornpartners":
                // the youth brand's partner codes generated so far
                received.add(path);
                return status(OK, "codes", text(promotionCodes.size() + " of " + yornDiscounts.size() + " partner codes"));
            case "mva/dashboard/yornshakes":
                received.add(path);
                return status(OK, "shakes", text(shakes + " shakes left this month"));
            case "mva/benefits/deviceinsurance/status":
                received.add(path);
                return status(OK, "benefitStatus", deviceInsured ? "active" : "inactive");
            case "mva/dashboard/counters":
            case "mva/counters/inplan": {
                // the dashboard's card shows the counters the plan limits, and tells of the others that my plan shows
                received.add(path);
                List<Map<String, Object>> counters = counterList(account);
                List<Map<String, Object>> shown = new ArrayList<>(counters);
                shown.removeIf(c -> path.contains("dashboard") && "Unlimited".equals(((Map<?, ?>) c.get("counterCurrentValue")).get("i18nKey")));
                return status(OK, "counters", shown, "countersRenewalText", text("Renews on day 1"),
                        "hasMoreCountersToShow", shown.size() < counters.size());
            }
            case "RESTv2/productinfo.json": {
                // the plan's details: its allowances are the counters' totals
                StringBuilder allowances = new StringBuilder();
                for (Object[] c : account.counters()) {
                    allowances.append("<li>").append(c[2] == null ? "Unlimited" : number((Double) c[2]) + " " + c[3])
                            .append(' ').append(c[0]).append("</li>");
                }
                received.add(path);
                return status(OK, "name", account.planName(), "description", "Your plan",
                        "shortDescription", account.plans.get(account.plan)[1], "tariffDetails", map("mainTitle",
                        account.planName(), "mainDescription", "<ul>" + allowances + "</ul>", "extraTitle", "Renews on day 1"));
            }
            case "mva/counters/extratariff":
                // what the line spent outside its plan this month, against its spending limit
                return status(OK, "counters", List.of(map("counterName", text("Calls abroad"), "counterCurrentValue", text(euros(extraSpentCents) + " €"),
                        "counterCurrentUnit", text("€"), "counterConsumptionPercentage", (double) extraSpentCents / spendingLimitCents,
                        "counterConsumptionText", text("of your " + euros(spendingLimitCents) + " € limit"),
                        "counterExtraTariffText", text("Charged on your next bill"))));
            case "mva/extraspendinglimits/current":
                return status(OK, "value", text(euros(spendingLimitCents) + " €"));
            case "mva/search":
                return status(OK, "favourites", List.of(map("title", "My plan", "description", "Usage and details",
                        "deeplink", "mcare://page/My_Plan")), "pages", List.of(
                        map("page", "Loyalty club", "tags", List.of("points", "club"), "description",
                                "Your " + loyaltyPoints + " points", "deeplink", "mcare://page/ClubeViva_Home"),
                        map("page", "Usage", "tags", List.of("data", "calls"), "description", "Counters of your plan",
                                "deeplink", "mcare://page/My_Plan_Usage")));
            case "RESTv2/loyalty.json":
                received.add(path);
                return status(OK, "isIdentified", loyaltyIdentified, "loyalty", map("availablePoints", loyaltyPoints,
                        "assignedPoints", loyaltyPoints + 200, "usedPointsLastPeriod", 200, "nameType", "Clube Viva"));
            case "RESTv2/sospaysms.json":
                received.add(path + " " + params.get("Destination") + " " + params.get("Message"));
                String destination = String.valueOf(params.get("Destination"));
                return account.balance < SOS_LIMIT_CENTS && destination.matches("9\\d{8}")
                        && !destination.equals(account.msisdn) ? status(OK) : status(3);
            case "RESTv2/sostoking.json":
                // SOS call me: another national mobile number is asked to call the subscriber back
                received.add(path + " " + params.get("Destination"));
                String callMe = String.valueOf(params.get("Destination"));
                return callMe.matches("9\\d{8}") && !callMe.equals(account.msisdn) ? status(OK)
                        : status(3, "statusMessage", "invaliddestination");
            case "RESTv2/registerivrcontact.json":
                // a call back from support is registered for a valid national number only
                String contact = String.valueOf(params.get("OriginContact"));
                received.add(path + " " + contact + " " + params.get("Issue") + " " + params.get("AcdService"));
                return contact.matches("[29]\\d{8}") ? status(OK) : status(3);
            case "RESTv2/getyornpromotionlist.json":
                return status(OK, "discount", yornDiscounts);
            case "RESTv2/getyornpromotioncode.json":
            case "RESTv2/generateyornpromotioncode.json": {
                // a partner's code exists once generated; each generation gives a new one
                String keyword = String.valueOf(params.get("Keyword"));
                if (path.contains("generate")) {
                    promotionCodes.put(keyword, keyword.toUpperCase(Locale.ROOT) + "-" + (promotionCodes.size() + 1001));
                }
                return status(OK, "code", promotionCodes.get(keyword), "conditions", "One use per customer");
            }
            case "RESTv2/sendyornpromotioncode.json": {
                // a partner's code generated before is texted to the subscriber's number
                String code = promotionCodes.get(String.valueOf(params.get("Campaign")));
                if (code == null) {
                    return status(3, "statusMessage", "nocode");
                }
                textedCodes.add(account.msisdn + " " + code);
                return status(OK);
            }
            case "mva/nba/campaigns":
                return status(OK, "nbaOffers", nbaOffers);
            case "RESTv2/nbagetoffers.json":
                synchronized (legacyCampaigns) {
                    return status(OK, "nbaCampaign", map("nbaAvailable", !legacyCampaigns.isEmpty(),
                            "products", new ArrayList<>(legacyCampaigns.values())));
                }
            case "RESTv2/nbasetresponse.json":
                synchronized (legacyCampaigns) {
                    // seen and later keep the campaign with that status; an answer ends it, an acceptance with one
                    // of its products
                    Map<String, Object> campaign = legacyCampaigns.get(params.get("CampaignId"));
                    String option = String.valueOf(params.get("OptionId")).toUpperCase(Locale.ROOT);
                    if (campaign == null || option.equals("ACCEPTED") && !((List<?>) campaign.get("provisioningProduct"))
                            .contains(params.get("OptionSelected"))) {
                        return status(3);
                    }
                    if (option.equals("NOTIFIED") || option.equals("LATER")) {
                        campaign.put("notificationStatus", option);
                    } else {
                        legacyCampaigns.remove(campaign.get("id"));
                    }
                    legacyAnswers.add((campaign.get("id") + " " + option + " " + params.getOrDefault("Comments", "") + " "
                            + params.getOrDefault("OptionSelected", "")).trim());
                    return status(OK);
                }
            case "mva/carousel/cr_partner_happy":
                return status(OK, "carousel", map("title", "Happy", "carouselIdentifier", "HAPPY", "carouselItems", happyOffers));
            case "mva/appimages/get/HAPPY":
                return status(OK, "appImages", List.of(map("id", "HAPPY_HEADER_LEVEL_2", "filename", "images/happy/header.png")));
            case "mva/benefits/fhc/status":
                return status(OK, "benefitStatus", healthPlanActive ? "active" : "inactive");
            case "mva/carousel/cr_partner_fhc":
            case "mva/carousel/cr_partner_fhc_active":
                return status(OK, "carousel", map("title", "Health plan", "carouselIdentifier", "FHC", "carouselItems", healthPlanOffers));
            case "mva/appimages/get/FHC":
                return status(OK, "appImages", List.of(map("id", "FHC_HEADER_LEVEL_2", "filename", "images/fhc/header.png"),
                        map("id", "FHC_CARD_CC", "filename", "images/fhc/card.png")));
            case "RESTv2/callmeschedules.json":
                return status(OK, "callMeBackAvailable", callCentreOpen, "callMeSchedulerDates", callDays());
            case "RESTv2/createcall.json": {
                // a call now is taken while the centre is open; otherwise the answer offers the days to schedule it
                String time = params.get("ScheduleDateTime");
                if (time == null && !callCentreOpen) {
                    return status(32, "callMeSchedulerDates", callDays());
                }
                requestedCalls.add(params.get("Phone") + " " + (time == null ? "now" : time));
                return status(OK, "callMeBackAvailable", callCentreOpen);
            }
            case "mva/portfolio/email/resend":
                validationEmailsSent++;
                return status(OK);
            case "mva/terminal/support": {
                // the features asked about (a JSON array of names), each answered for the subscriber's phone
                Map<String, String> support = new java.util.HashMap<>();
                for (String feature : String.valueOf(params.get("supportList")).replaceAll("[\\[\\]\" ]", "").split(",")) {
                    if (feature.equals("5GSUPPORT")) {
                        support.put(feature, terminal5g ? "Yes" : "No");
                    }
                }
                received.add(path);
                return status(OK, "supportList", support);
            }
            case "mva/valueadded/status/account":
                return status(OK, "blocked", valueAddedBlocked);
            default:
                if (path.startsWith("mva/valueadded/status/service/")) {
                    String service = path.substring(path.lastIndexOf('/') + 1);
                    return status(OK, "accountNumber", account.accountNumber, "nif", "123456789",
                            "blocked", barredServices.contains(service), "lastChangeDate", text(valueAddedLastChange));
                }
                if (path.startsWith("mva/permissions/")) {
                    // permissions/<consent> reads a consent, permissions/<consent>/<activate|deactivate> changes it
                    received.add(path);
                    String[] parts = path.split("/");
                    if (parts.length == 4) {
                        if ("activate".equals(parts[3])) {
                            consents.add(parts[2]);
                        } else {
                            consents.remove(parts[2]);
                        }
                        return status(OK);
                    }
                    return status(OK, "value", consents.contains(parts[2]));
                }
                if (path.matches("mva/campaigns/[^/]+/terms")) {
                    // the subscriber accepts the campaign's terms
                    received.add(path);
                    campaignsAccepted.add(path.split("/")[2]);
                    return status(OK);
                }
                if (path.matches("campaigns/[^/]+/terms\\.html")) {
                    return BackendServer.file(("<p>Campaign " + path.split("/")[1] + ": one entry per customer, "
                            + "while the campaign lasts.</p>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
                }
                if (path.matches("mva/campaigns/[^/]+/status")) {
                    received.add(path);
                    String campaign = path.split("/")[2];
                    java.time.LocalDate booked = campaignBookings.get(campaign);
                    if (booked != null) {
                        // a booking: scheduled (41) before its day, ongoing with the partner (42) from then
                        boolean scheduled = booked.isAfter(java.time.LocalDate.now());
                        Map<String, Object> result = BillsArea.result(scheduled ? "success" : "warning", "Your booking is on " + booked,
                                "Campaign " + campaign);
                        result.put("buttons", List.of(map("label", text("See the campaign"), "action", "mcare://page/ClubeViva_Home"),
                                map("label", text("Other partner offers"), "action", "mcare://page/Happy_Program")));
                        return status(scheduled ? 41 : 42, "result", List.of(map("title", campaign, "subtitle", "Booked for " + booked,
                                "internalType", scheduled ? "CAMPAIGN" : "PARTNER")), "operationResult", result);
                    }
                    return campaignsAccepted.contains(campaign) ? status(OK, "result", List.of()) : status(49);
                }
                if (path.matches("mva/pega/campaign/[^/]+")) {
                    // a Pega campaign's code gives the subscriber's contact in it; an unknown code is refused
                    received.add(path);
                    String code = path.substring(path.lastIndexOf('/') + 1);
                    return pegaCampaigns.contains(code) ? status(OK, "campaignId", code, "campaignContactId", code + "-" + account.msisdn)
                            : status(3, "operationResult", BillsArea.result("error", "Campaign not found", "There is no campaign " + code + "."));
                }
                if (path.startsWith("mva/valueadded/bar/") || path.startsWith("mva/valueadded/unbar/")) {
                    received.add(path);
                    String service = path.substring(path.lastIndexOf('/') + 1);
                    boolean bar = path.startsWith("mva/valueadded/bar/");
                    if (valueAddedBlocked || barredServices.contains(service) == bar) {
                        return status(3);
                    }
                    if (bar) {
                        barredServices.add(service);
                    } else {
                        barredServices.remove(service);
                    }
                    valueAddedLastChange = java.time.LocalDate.now().toString();
                    return status(OK, "operationResult", BillsArea.result("success", bar ? "Services barred" : "Services unbarred",
                            "Value-added services are " + (bar ? "barred" : "unbarred again") + " on " + service));
                }
                return null;
        }
    }

    /** The status of the user data that the login reads: an unvalidated e-mail or an under-age subscriber stop it. */
    int loginStatus() {
        return !emailValidated ? 46 : subscriberAge < 16 ? 27 : OK;
    }

    /** The next two days, each with the call centre's hours from 9 to 20. */
    private static List<Map<String, Object>> callDays() {
        List<Map<String, Object>> days = new ArrayList<>();
        for (int d = 1; d <= 2; d++) {
            java.time.LocalDate day = java.time.LocalDate.now().plusDays(d);
            List<Map<String, Object>> hours = new ArrayList<>();
            for (int h = 9; h <= 20; h++) {
                hours.add(map("text", h + ":00", "value", day + "T" + (h < 10 ? "0" : "") + h + ":00:00"));
            }
            days.add(map("day", day.getDayOfMonth(), "dayKey", day.getDayOfWeek().toString().toLowerCase(Locale.ROOT),
                    "monthKey", day.getMonth().toString().toLowerCase(Locale.ROOT), "timestamps", hours));
        }
        return days;
    }

    /** The account's counters (BackendServer.Account.counters); an unlimited one shows what was used. */
    private static List<Map<String, Object>> counterList(BackendServer.Account account) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] c : account.counters()) {
            double used = (Double) c[1];
            if (c[2] == null) {
                String name = ((String) c[0]).toLowerCase(Locale.ROOT);
                list.add(map("counterName", text((String) c[0]), "counterCurrentValue", text("Unlimited"),
                        "counterCurrentUnit", text(name), "counterConsumptionPercentage", 0.0,
                        "counterConsumptionText", text(number(used) + " " + c[3] + " used"),
                        "counterInfoTexts", List.of(text("Unlimited " + name + " in your plan"))));
                continue;
            }
            double total = (Double) c[2];
            Map<String, Object> counter = map("counterName", text((String) c[0]), "counterCurrentValue", text(number(total - used)),
                    "counterCurrentUnit", text((String) c[3]), "counterConsumptionPercentage", used / total,
                    "counterConsumptionText", text(number(used) + " of " + number(total) + " " + c[3] + " used"),
                    "counterInfoTexts", List.of(text(number(total) + " " + c[3] + " in your plan")));
            if ("Data".equals(c[0])) {
                // the bolt-ons add data; once it is used up (no extra limits) the data is locked until one is bought
                Map<String, Object> boltOns = map("label", text("Buy more data"), "action", "mcare://page/Addons_Bolt_On");
                counter.put(used < total ? "counterBottomButton" : "counterLockInfo", used < total ? boltOns : map("lockType",
                        "extraLimits", "title", text("Your data is used up"), "description", text("Buy more data to keep browsing."),
                        "buttons", List.of(boltOns, map("label", text("Not now"), "action", "action:back"))));
            }
            list.add(counter);
        }
        return list;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    private static String euros(int cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static Map<String, Object> nbaOption(String behaviour, String text, String activationType, Object activationValue) {
        return map("behaviour", behaviour, "text", text, "activationType", activationType, "activationValue", activationValue);
    }

    private static Map<String, Object> text(String literal) {
        return map("i18nKey", literal);
    }
}
