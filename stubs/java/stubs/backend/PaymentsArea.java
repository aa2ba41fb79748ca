package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.status;

/**
 * Stand-in for the backend's top-up and card services (topup/..., creditcard/..., creditcardmanagement/...,
 * paypal/..., mbway/..., mbphone/..., atm/...): the account's one balance (BackendServer.Account), the automatic and recurring top-ups and the
 * stored cards, kept here and changed by the requests. A card payment is made only when the payment service's
 * stand-in hands over the shopper's card data (a test's own call), after the bank's step when {@link #bankStep} asks for
 * it; MB Phone pays by the PIN of a number that a test gave MB Phone ({@link #setMbPhonePin}); MB Way and MB references stay pending until
 * {@link #confirmPending} (a test's own call) pays them. A payment that names no number to top up pays the
 * postpaid account's bills ({@link BillsArea}).
 */
public final class PaymentsArea implements BackendServer.Area {

    /** The payment methods the reference data offers (PAYMENT_METHODS_ANDROID_APP), for bills (the pay screen takes no
     *  PayPal) and top-ups; the app offers Google Pay only on a device with Play services. */
    static final String METHODS = "{\"paymentMethodsMap\":[{\"payments\":" + methods("CC_CD", "MB_WAY", "REF_MB", "MB_PHONE", "GOOGLE_PAY_FIX")
            + ",\"topup\":" + methods("CC_CD", "PAYPAL", "MB_WAY", "REF_MB", "MB_PHONE", "GOOGLE_PAY_FIX") + "}]}";

    private static String methods(String... types) {
        StringBuilder list = new StringBuilder("[");
        for (String type : types) {
            list.append(list.length() > 1 ? "," : "").append("{\"type\":\"").append(type).append("\",\"visibility\":true}");
        }
        return list + "]";
    }

    final List<Map<String, Object>> automaticTopups = new ArrayList<>();
    final List<Map<String, Object>> recurringTopups = new ArrayList<>();
    /** the automatic top-ups' charges: the date (ms) and the history's item */
    final List<Object[]> automaticCharges = new ArrayList<>();
    final List<Map<String, Object>> cards = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    /** pending payments (MB Way, MB reference): reference -> msisdn, amount in cents and method */
    final Map<String, Object[]> pending = new LinkedHashMap<>();
    boolean oneClick = true;
    /** Whether the card's bank asks the shopper for its own step (3-D Secure) before it pays: a test's own call. */
    public volatile boolean bankStep;
    /** card payments awaiting the bank's step: reference -> msisdn, amount in cents and method */
    final Map<String, Object[]> awaitingBank = new LinkedHashMap<>();
    /** MB Phone: number -> the PIN its bank's app set up (a test's own call); a sponsor's token -> the sponsor's number */
    final Map<String, String> mbPhonePins = new LinkedHashMap<>(), mbPhoneTokens = new LinkedHashMap<>();
    /** the text messages the services sent (MB references, one-time passwords), one "number: text" each */
    final List<String> sms = new ArrayList<>();
    String otp;
    private int nextId = 1;

    /** the account's plan, prepaid or not (set once the areas are made) */
    OffersArea offers;
    /** the postpaid account's bills, which a payment without a number to top up pays */
    private final BillsArea bills;
    /** the account, whose one balance the top-ups raise */
    private final BackendServer.Account account;

    PaymentsArea(BillsArea bills, BackendServer.Account account) {
        this.bills = bills;
        this.account = account;
        cards.add(map("id", "C" + nextId++, "token", "T" + nextId++, "lastFourDigits", "4242", "mask", MASK, "brand", "visa",
                "expirationDate", "12/30", "state", "ACTIVE", "tokenType", "ONECLICK", "removable", true));
        cards.add(map("id", "C" + nextId++, "token", "T" + nextId++, "lastFourDigits", "1111", "mask", MASK, "brand", "mc",
                "expirationDate", "10/29", "state", "ACTIVE", "tokenType", "RECURRING", "removable", true));
    }

    /** A card number's hidden digits, shown before its last four. */
    private static final String MASK = "****";

    /** The account's balance in cents. */
    public int balance() {
        return account.balance;
    }

    /** Sets the account's balance in cents (as calls and charges outside the app do). */
    public void setBalance(int cents) {
        account.balance = cents;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized int automaticTopupCount() {
        return automaticTopups.size();
    }

    /**
     * What the backend does on the automatic top-ups' day (a test's own call): each active one tops up its number by
     * its amount, charged to its card at this date (ms), and the history lists the charge.
     */
    public synchronized void chargeAutomaticTopups(long date) {
        for (Map<String, Object> t : automaticTopups) {
            if ("ACTIVE".equals(t.get("status"))) {
                topUp((String) t.get("msisdn"), (Integer) t.get("amount"), "creditcard");
                String card = "";
                for (Map<String, Object> c : cards) {
                    card = c.get("token").equals(t.get("paymentMethodToken")) ? c.get("mask") + " " + c.get("lastFourDigits") : card;
                }
                automaticCharges.add(new Object[]{date, map("id", "H" + nextId++, "msisdn", t.get("msisdn"),
                        "value", BillsArea.amountText((Integer) t.get("amount")), "creditCard", BillsArea.text(card),
                        "date", BillsArea.text(String.valueOf(new java.sql.Date(date))))});
            }
        }
    }

    /** The automatic top-ups as the list service answers them. */
    public synchronized List<Map<String, Object>> automaticTopups() {
        return new ArrayList<>(automaticTopups);
    }

    public synchronized int recurringTopupCount() {
        return recurringTopups.size();
    }

    public synchronized List<String> sms() {
        return new ArrayList<>(sms);
    }

    public synchronized int cardCount() {
        return cards.size();
    }

    /** What the customer does in the bank's app (a test's own call): MB Phone on this number, paying with this PIN. */
    public synchronized void setMbPhonePin(String msisdn, String pin) {
        mbPhonePins.put(msisdn, pin);
    }

    /** The stored cards, each removable unless an automatic top-up is charged to it. */
    private List<Map<String, Object>> cards() {
        for (Map<String, Object> card : cards) {
            card.put("removable", automaticTopups.stream().noneMatch(t -> card.get("token").equals(t.get("paymentMethodToken"))));
        }
        return cards;
    }

    /** What the customer does outside the app (confirms the MB Way request, pays the reference at an ATM). */
    public synchronized void confirmPending() {
        for (Object[] p : pending.values()) {
            topUp((String) p[0], (Integer) p[1], (String) p[2]);
        }
        pending.clear();
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (!path.startsWith("mva/")) {
            return null;
        }
        String s = path.substring(4);
        // a payment with no number to top up pays the account's bill
        String target = params.get("targetMsisdn");
        String msisdn = target != null ? target : account.msisdn;
        int amount = (int) parse(params.get("amount"));
        requests.add(s);
        switch (s) {
            case "balance":
                return status(0, "currentBalanceText", BillsArea.amountText(account.balance));
            case "creditcard/paymentMethods":
            case "googlepay/paymentMethods":
                return status(0, "paymentMethodsPayload", "{\"paymentMethods\":[{\"type\":\"scheme\",\"name\":\"Card\"}]}");
            case "creditcard/payments":
            case "googlepay/payments":
                // the payment service's answer to the shopper's data that the drop-in hands over
                if (params.get("payload") == null || !params.get("payload").contains("paymentMethod")) {
                    return status(40, "operationResult", result("error", "texts.mva10.payments.topup.result.error"));
                }
                if ("SAVE_CARD".equals(params.get("paymentType"))) {
                    // a card stored for one-click payments, charged nothing: its brand from the number's first digits,
                    // its expiry as the shopper's data gives it
                    String number = field(params.get("payload"), "number");
                    String month = field(params.get("payload"), "expiryMonth");
                    String year = field(params.get("payload"), "expiryYear");
                    if (number == null || number.length() < 12 || month == null || year == null) {
                        return status(40, "operationResult", result("error", "texts.mva10.memorizecreditcard.result.error"));
                    }
                    String brand = number.startsWith("4") ? "visa" : number.matches("5[1-5].*|2[2-7].*") ? "mc"
                            : number.matches("3[47].*") ? "amex" : "card";
                    cards.add(map("id", "C" + nextId++, "lastFourDigits", number.substring(number.length() - 4), "mask", MASK,
                            "brand", brand, "expirationDate", String.format("%02d/%s", Integer.parseInt(month), year.substring(year.length() - 2)),
                            "state", "ACTIVE", "tokenType", "ONECLICK", "token", "T" + nextId++, "removable", true));
                    return status(0, "operationResult", result("success", "texts.mva10.memorizecreditcard.result.success"));
                }
                if (bankStep) {
                    // the bank's own step first: the payment waits under its reference for the step's details
                    String reference = "R" + nextId++;
                    awaitingBank.put(reference, new Object[]{target, amount, s.startsWith("googlepay") ? "googlepay" : "creditcard"});
                    return status(0, "paymentReferenceIdentifier", reference, "detailsRequired", true, "customerNotificationMessage",
                            "{\"type\":\"redirect\",\"paymentMethodType\":\"scheme\",\"url\":\"https://www.example.com/3ds\"}");
                }
                topUp(target, amount, s.startsWith("googlepay") ? "googlepay" : "creditcard");
                return status(0, "paymentReferenceIdentifier", "R" + nextId++, "operationResult", paid(target));
            case "creditcard/payment/details":
            case "googlepay/payment/details": {
                // the bank's step done: the payment that waits under the reference is made
                Object[] waiting = params.get("payload") == null ? null : awaitingBank.remove(params.get("paymentReferenceId"));
                if (waiting == null) {
                    return status(40, "operationResult", result("error", "texts.mva10.payments.topup.result.error"));
                }
                topUp((String) waiting[0], (Integer) waiting[1], (String) waiting[2]);
                return status(0, "operationResult", paid((String) waiting[0]));
            }
            case "paypal/token":
                return status(0, "token", "paypal-client-token-" + nextId++);
            case "paypal/payment":
                if (params.get("nonce") == null && params.get("paymentNonce") == null) {
                    return status(40, "operationResult", result("error", "texts.mva10.payments.topup.result.error"));
                }
                topUp(target, amount, "paypal");
                return status(0, "operationResult", result("success", "texts.mva10.payments.topup.result.success"));
            case "mbway/create":
            case "atm/references": {
                String reference = String.format("%09d", 100000000 + nextId++);
                pending.put(reference, new Object[]{target, amount, s.startsWith("mbway") ? "mbway" : "mbreference"});
                return status(0, "amount", amount, "entity", "21098", "reference", reference,
                        "operationResult", result("success", "texts.mva10.payments.topup.mbway.result.pending"));
            }
            case "atm/sendreferencesbysms":
                if (!pending.containsKey(params.get("reference"))) {
                    return status(3, "operationResult", result("error", "texts.mva10.payments.mbreference.sms.result.error"));
                }
                sms.add(params.get("destinationMsisdn") + ": " + params.get("entity") + " " + params.get("reference"));
                return status(0, "operationResult", result("success", "texts.mva10.payments.mbreference.sms.result.success"));
            case "mbphone/eligibility":
                // the account's own number pays by its PIN once it has MB Phone; otherwise a sponsor's number pays
                return mbPhonePins.containsKey(account.msisdn) ? status(0) : status(21);
            case "mbphone/generateotp":
                otp = String.format("%04d", (nextId++ * 7919) % 10000);
                sms.add(params.get("sponsorMsisdn") + ": " + otp);
                return status(0);
            case "mbphone/authenticateotp":
                if (otp == null || !otp.equals(params.get("otp"))) {
                    return status(2, "operationResult", result("error", "texts.mva10.payments.topup.mbphone.otp.result.error"));
                }
                mbPhoneTokens.put("T" + nextId, params.get("sponsorMsisdn"));
                return status(0, "otpAuthentication", map("isSuccess", true, "token", "T" + nextId++));
            case "mbphone/payment":
            case "mbphone/sponsoredpayment": {
                // paid by the PIN of the number with MB Phone: the account's own, or the sponsor's that its code let in
                String payer = s.equals("mbphone/payment") ? account.msisdn
                        : String.valueOf(params.get("sponsorMsisdn")).equals(mbPhoneTokens.get(params.get("sponsorToken"))) ? params.get("sponsorMsisdn") : null;
                String pin = mbPhonePins.get(payer);
                if (pin == null) {
                    return status(40, "operationResult", result("error", "texts.mva10.payments.topup.result.error"));
                }
                if (!pin.equals(params.get("mbPhonePin"))) {
                    Map<String, Object> wrong = result("error", "texts.mva10.payments.mbphone.pin.result.error");
                    wrong.put("buttons", Collections.singletonList(map("label", BillsArea.text("texts.mva10.payments.mbphone.pin.result.retry"),
                            "type", "main", "action", "action:back")));
                    return status(22, "operationResult", wrong);
                }
                topUp(target, amount, "mbphone");
                return status(0, "operationResult", paid(target));
            }
            case "configuration/content/topups":
                // my plan's top-ups tab: a top-up card, the automatic top-ups' (their list once there are some), the recurring ones',
                // and a menu card of the pages beside them
                return status(0, "zoneItems", List.of(map("type", "TOPUPSSIMPLETOPUPS_XL"),
                        map("type", "TOPUPSAUTOMATICTOPUPS_XL", "status", !automaticTopups.isEmpty()), map("type", "TOPUPSRECURRINGTOPUPS_XL"),
                        map("type", "MENU", "title", "More on payments", "items", List.of(
                                map("type", "BASIC", "title", "Stored cards (" + cards.size() + ")", "clickAction", "mcare://page/MemorizeCreditCards"),
                                map("type", "BASIC", "title", "Cards for automatic top-ups", "clickAction", "mcare://page/AutomaticTopup_CreditCards")))));
            case "topup/automatic":
            case "topup/automatic/threshold":
                if (params.get("frequency") == null && params.get("paymentMethod") == null) {
                    return status(0, "automaticTopups", automaticTopups);
                }
                automaticTopups.add(map("id", "A" + nextId++, "msisdn", msisdn, "status", "ACTIVE",
                        "frequency", params.get("frequency") == null ? "THRESHOLD" : params.get("frequency"),
                        "day", (int) parse(params.get("day")), "thresholdBalance", (int) parse(params.get("thresholdBalance")),
                        "amount", amount, "paymentMethodToken", cardToken(params.get("paymentMethod")),
                        "body", Collections.singletonList(BillsArea.amountText(amount))));
                return status(0, "operationResult", result("success", "texts.mva10.payments.automatic.topup.create.result.success"));
            case "topup/automatic/status/enable":
            case "topup/automatic/status/disable":
                for (Map<String, Object> t : automaticTopups) {
                    if (t.get("id").equals(params.get("automaticPaymentId")) && t.get("msisdn").equals(params.get("targetMsisdn"))) {
                        boolean enable = s.endsWith("enable");
                        t.put("status", enable ? "ACTIVE" : "SUSPENDED");
                        return status(0, "operationResult", BillsArea.result("success", enable ? "Automatic top-up resumed"
                                : "Automatic top-up suspended", "The automatic top-up of " + t.get("msisdn") + " is "
                                + (enable ? "active again" : "suspended")));
                    }
                }
                return status(3, "operationResult", result("error", "texts.mva10.payments.automatic.topup.edit.result.error"));
            case "topup/automatic/history": {
                // the automatic top-ups' charges, those within the dates the request names (none: all of them)
                long start = params.get("startTimestamp") == null ? Long.MIN_VALUE : parse(params.get("startTimestamp"));
                long end = params.get("endTimestamp") == null ? Long.MAX_VALUE : parse(params.get("endTimestamp"));
                List<Map<String, Object>> items = new ArrayList<>();
                for (Object[] charge : automaticCharges) {
                    if ((Long) charge[0] >= start && (Long) charge[0] <= end) {
                        items.add((Map<String, Object>) charge[1]);
                    }
                }
                return status(0, "items", items);
            }
            case "topup/automatic/update/freqamount":
            case "topup/automatic/update/paymentmethod":
            case "topup/automatic/threshold/update":
                for (Map<String, Object> t : automaticTopups) {
                    if (t.get("id").equals(params.get("automaticPaymentId"))) {
                        if (s.endsWith("paymentmethod")) {
                            t.put("paymentMethodToken", cardToken(params.get("paymentMethod")));
                        } else {
                            t.put("amount", amount);
                            t.put("body", Collections.singletonList(BillsArea.amountText(amount)));
                            t.put(s.endsWith("freqamount") ? "day" : "thresholdBalance",
                                    (int) parse(params.get(s.endsWith("freqamount") ? "day" : "thresholdBalance")));
                            if (params.get("frequency") != null) {
                                t.put("frequency", params.get("frequency"));
                            }
                        }
                        return status(0, "operationResult", result("success", "texts.mva10.payments.automatic.topup.edit.result.success"));
                    }
                }
                return status(3, "operationResult", result("error", "texts.mva10.payments.automatic.topup.edit.result.error"));
            case "topup/recurring":
            case "topup/recurring/validate":
                // recurring top-ups are charged on a postpaid account's bill: a prepaid one is refused
                if (offers.isPrepaid()) {
                    return status(6, "operationResult", result("error", "texts.mva10.payments.recurring.topup.ineligible"));
                }
                if (s.endsWith("validate")) {
                    return status(0, "dateText", BillsArea.text("texts.mva10.payments.recurring.topup.date"),
                            "accountText", BillsArea.text(account.accountNumber));
                }
                if (params.get("operation") == null) {
                    return status(0, "topups", recurringTopups);
                }
                recurringTopups.removeIf(t -> msisdn.equals(t.get("msisdn")));
                if (!"DELETE".equalsIgnoreCase(params.get("operation"))) {
                    recurringTopups.add(map("msisdn", msisdn, "amount", amount));
                }
                return status(0, "operationResult", result("success",
                        "texts.mva10.payments.recurring.topup." + params.get("operation").toLowerCase() + ".result.success"));
            case "creditcardmanagement/oneclick":
                if (params.get("enabled") != null) {
                    oneClick = Boolean.parseBoolean(params.get("enabled"));
                }
                return status(0, "creditCards", cards());
            case "creditcardmanagement/automatic":
                return status(0, "autoTopupConfigured", !automaticTopups.isEmpty(), "creditCards", cards());
            case "settings/creditcards": {
                int removed = cards.size();
                cards.clear();
                return status(0, "operationResult", BillsArea.result("success", "Cards removed",
                        removed + " stored card" + (removed == 1 ? " was" : "s were") + " removed"));
            }
            default:
                if (s.matches("topup/(recurring/)?[0-9]+/amounts")) {
                    // only the operator's own mobile numbers (91...) can be topped up
                    return s.matches("topup/(recurring/)?91[0-9]{7}/amounts")
                            ? status(0, "items", java.util.Arrays.asList(500, 1000, 1500, 2000, 3000), "minimum", 500, "maximum", 10000)
                            : status(21, "operationResult", result("error", "texts.mva10.payments.topup.number.not.eligible"));
                }
                if (s.matches("topup/automatic/[^/]+/[^/]+")) {
                    String[] parts = s.split("/");
                    return automaticTopups.removeIf(t -> parts[2].equals(t.get("id")) && parts[3].equals(t.get("msisdn")))
                            ? status(0, "operationResult", BillsArea.result("success", "Automatic top-up removed",
                                    "The automatic top-up of " + parts[3] + " is removed"))
                            : status(3);
                }
                if (s.startsWith("creditcardmanagement/")) {
                    String id = s.substring("creditcardmanagement/".length());
                    for (Map<String, Object> card : cards()) {
                        // the card of an automatic top-up stays until the top-up has another
                        if (id.equals(card.get("id")) && (Boolean) card.get("removable")) {
                            cards.remove(card);
                            return status(0, "operationResult", BillsArea.result("success", "Card removed",
                                    "The card " + card.get("mask") + " " + card.get("lastFourDigits") + " is removed"));
                        }
                    }
                    return status(3);
                }
                requests.remove(requests.size() - 1);
                return null;
        }
    }

    private void topUp(String msisdn, int amount, String method) {
        if (msisdn == null) {
            bills.payDue(amount, method);
        } else {
            synchronized (account) {
                account.balance += amount;
            }
        }
    }

    /** A field of the shopper's data as the request carries it (JSON or its fields), or null. */
    private static String field(String data, String name) {
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("\\b" + name + "\"?[=:]\\s*\"?([^,}\"\\s]+)").matcher(String.valueOf(data));
        return field.find() ? field.group(1) : null;
    }

    /** The token of the stored card that a request names (its fields as the request carries them). */
    private static String cardToken(String card) {
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("\\btoken=([^,}]+)").matcher(String.valueOf(card));
        return token.find() ? token.group(1) : null;
    }

    /** A payment's success: the bill's when it names no number to top up, else the number's top-up. */
    private static Map<String, Object> paid(String target) {
        return result("success", target == null ? "texts.mva10.payments.paybill.result.success" : "texts.mva10.payments.topup.result.success");
    }

    private static Map<String, Object> result(String type, String key) {
        return map("type", type, "description", BillsArea.text(key), "title", BillsArea.text(key + ".title"),
                "buttons", Collections.singletonList(map("label", BillsArea.text("texts.mva10.payments.result.close"),
                        "type", "main", "action", "action:close")));
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
