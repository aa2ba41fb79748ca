package stubs.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.status;

/**
 * Stand-in for the backend's billing services (billing/...): the postpaid account's bills and payments, its invoice
 * settings (bill delivery, e-bill e-mail), its automatic payment by card and its direct debit, kept here and changed
 * by the requests as they send them; each change answers the result screen (operationResult) of what was done. A bill
 * is paid only when a payment of its amount is recorded ({@link #pay}).
 */
public final class BillsArea implements BackendServer.Area {

    /** One bill or payment of the account (amounts in cents, dates in ms; a payment's method, as its text key names it). */
    static final class Movement {
        final String id;
        final String type;
        final int value;
        final long date;
        boolean paid;
        /** Its due date has passed unpaid (see {@link #lapse}). */
        boolean lapsed;
        String method = "mbreference";
        /** The account a payment came from, as its bank tells it (see {@link #paidFrom}). */
        String iban;
        String bank;

        Movement(String id, String type, int value, long date, boolean paid) {
            this.id = id;
            this.type = type;
            this.value = value;
            this.date = date;
            this.paid = paid;
        }
    }

    private static final long DAY = 24L * 3600 * 1000;
    final List<Movement> movements = new ArrayList<>();
    String billType = "paper";
    String billFormat = "detailed";
    String email = "ana@example.com";
    String pendingEmail;
    /** The e-bill's national calls listed apart, and its calls' order (date, destination), as the form sent them. */
    boolean splitNational;
    String callOrder = "date";
    /** An order of the account still open (a change made in a shop, not yet done): direct debit's osstatus answers it. */
    boolean openOrder;
    /** The automatic payment: its id, the card that pays (its fields as the request sent them) and the maximum amount in cents. */
    String automaticId;
    Map<String, Object> automaticCard;
    Integer automaticMax;
    private int automaticPayments;
    /** The direct debit as its request sent it: IBAN, BIC, bank, expiry (ms), maximum amount in cents. */
    String ddIban;
    String ddBic;
    String ddBank;
    Long ddExpiry;
    Integer ddMax;
    String ddType = "national";
    final List<String> requests = new ArrayList<>();

    public BillsArea() {
        long now = System.currentTimeMillis();
        for (int i = 4; i >= 1; i--) {
            movements.add(new Movement("B" + i, "BILL", 2500 + i * 100, now - i * 30 * DAY, i > 1));
            if (i > 1) {
                movements.add(new Movement("P" + i, "PAYMENT", 2500 + i * 100, now - i * 30 * DAY + 5 * DAY, true));
            }
        }
    }

    /** What a payment outside the app (an ATM, a bank) does: the bill is paid. */
    public synchronized void pay(String billId) {
        for (Movement m : movements) {
            if (m.id.equals(billId)) {
                m.paid = true;
            }
        }
    }

    /**
     * A payment made through the app by this method (creditcard, googlepay, paypal, mbway, mbreference): recorded as a
     * movement, it pays the unpaid bills it covers, oldest first.
     */
    synchronized void payDue(int amount, String method) {
        Movement payment = new Movement("P" + (movements.size() + 1), "PAYMENT", amount, System.currentTimeMillis(), true);
        payment.method = method;
        movements.add(payment);
        for (Movement m : movements) {
            if ("BILL".equals(m.type) && !m.paid && m.value <= amount) {
                m.paid = true;
                amount -= m.value;
            }
        }
    }

    /** What the bank tells of a payment: the account (IBAN) it came from and the bank's name. */
    public synchronized void paidFrom(String paymentId, String iban, String bank) {
        for (Movement m : movements) {
            if (m.id.equals(paymentId)) {
                m.iban = iban;
                m.bank = bank;
            }
        }
    }

    /** What time does to an unpaid bill of the agreement: its due date passes (one lapsed: past due; two: broken). */
    public synchronized void lapse(String billId) {
        for (Movement m : movements) {
            m.lapsed |= m.id.equals(billId) && !m.paid;
        }
    }

    /** An account that never gave an e-mail. */
    public synchronized void clearEmail() {
        email = null;
    }

    /** Leaves an order of the account open (or closes it), as a change made in a shop does until it is done. */
    public synchronized void setOpenOrder(boolean open) {
        openOrder = open;
    }

    /** What the monthly billing run does: a new bill of this amount (in cents), unpaid. */
    public synchronized void issueBill(int cents) {
        movements.add(new Movement("B" + (movements.size() + 1), "BILL", cents, System.currentTimeMillis(), false));
    }

    /** What a change made outside the app (in a shop, by phone) does: the bills are sent this way (paper, pdf, edi). */
    public synchronized void deliverBills(String type) {
        billType = type;
    }

    public synchronized int unpaidTotal() {
        return unpaid();
    }

    /** The last bill's value, in cents. */
    synchronized int lastBill() {
        int last = 0;
        for (Movement m : movements) {
            last = "BILL".equals(m.type) ? m.value : last;
        }
        return last;
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized String email() {
        return email;
    }

    /** The id of the card that pays the bills automatically, or null. */
    public synchronized String automaticCard() {
        return automaticCard == null ? null : (String) automaticCard.get("id");
    }

    public synchronized Integer automaticMaxAmount() {
        return automaticMax;
    }

    public synchronized String directDebitIban() {
        return ddIban;
    }

    /** The direct debit's BIC, bank, expiry and maximum amount as its request sent them, or null without one. */
    public synchronized List<Object> directDebitDetails() {
        return ddIban == null ? null : java.util.Arrays.asList(ddBic, ddBank, ddExpiry, ddMax);
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        if (!path.startsWith("mva/billing/")) {
            return null;
        }
        String service = path.substring("mva/".length());
        requests.add(service);
        switch (service) {
            case "billing/lastmovements":
                return status(0, "movements", movementItems(movements.size() - Math.min(6, movements.size())));
            case "billing/status":
                return status(0, "statusItems", java.util.Arrays.asList(statusItem(), automaticItem(),
                        map("status", agreementStatus())));
            case "billing/settings":
                return settings();
            case "billing/history":
                return history(params);
            case "billing/bill":
                return bill(params.get("billId") != null ? params.get("billId") : params.get("id"), account.msisdn);
            case "billing/agreement":
                return agreement();
            case "billing/settings/invoice":
                // the delivery (paper, pdf, edi) and format (detailed, resumed) as the request names them
                if (params.get("type") != null) {
                    billType = params.get("type").toLowerCase();
                }
                if (params.get("format") != null) {
                    billFormat = params.get("format").toLowerCase();
                }
                if (params.get("email") != null && params.get("email").contains("@")) {
                    email = params.get("email");
                }
                splitNational = Boolean.parseBoolean(params.get("split"));
                callOrder = params.get("order") != null ? params.get("order").toLowerCase() : callOrder;
                return status(0, "operationResult", result("success", "Invoice settings changed",
                        "Your " + billFormat + " bills are sent as " + billType + ("paper".equals(billType) ? "" : " to " + email)));
            case "billing/settings/invoice/email":
                if (params.get("email") == null || !params.get("email").contains("@")) {
                    return status(2);
                }
                email = params.get("email");
                return status(0, "operationResult", result("success", "E-mail changed", "Your e-bills are sent to " + email));
            case "billing/automatic": {
                // the stored card (its fields as the request carries them) that pays the bills from now on
                Map<String, Object> card = card(params.get("paymentMethod"));
                if (card == null) {
                    return status(2, "operationResult", map("type", "error", "description", text("texts.mva10.billing.automatic.payments.creditcard.result.error"),
                            "buttons", closeButton()));
                }
                automaticCard = card;
                automaticMax = integer(params.get("maxAmount"));
                automaticId = "AP" + ++automaticPayments;
                return status(0, "operationResult", map("type", "success", "description", text("texts.mva10.billing.automatic.payments.creditcard.result.success"),
                        "buttons", closeButton()));
            }
            case "billing/automatic/update/paymentmethod":
            case "billing/automatic/update/amount": {
                Map<String, Object> card = card(params.get("paymentMethod"));
                if (automaticCard == null || !automaticId.equals(params.get("automaticPaymentId"))
                        || service.endsWith("paymentmethod") && card == null) {
                    return status(3);
                }
                if (service.endsWith("paymentmethod")) {
                    automaticCard = card;
                    return status(0, "operationResult", result("success", "Card changed",
                            "Your bills are paid by the card " + card.get("mask") + " " + card.get("lastFourDigits")));
                }
                automaticMax = integer(params.get("maxAmount"));
                return status(0, "operationResult", result("success", "Maximum amount changed", automaticMax == null
                        ? "Your bills are paid whatever their amount" : "Bills up to " + amountText(automaticMax).get("i18nKey") + " are paid"));
            }
            case "billing/settings/directdebit/osstatus":
                return status(0, "openOs", openOrder);
            case "billing/settings/directdebit/national/validate":
                return validIban(params.get("iban"))
                        ? status(0, "bank", "Banco " + params.get("iban").substring(4, 8), "bic", "BANKPTPL")
                        : status(2);
            case "billing/settings/directdebit/national/create":
            case "billing/settings/directdebit/national/update":
            case "billing/settings/directdebit/international/create":
            case "billing/settings/directdebit/international/update":
                if (!validIban(params.get("iban"))) {
                    return status(2);
                }
                ddIban = params.get("iban");
                ddBic = params.get("bicSwift");
                ddBank = params.get("bank");
                ddExpiry = params.get("expiryDate") == null ? null : parse(params.get("expiryDate"), 0);
                ddMax = integer(params.get("maxAmount"));
                ddType = service.contains("international") ? "international" : "national";
                return status(0, "operationResult", result("success", "Direct debit active",
                        "Your bills are paid by direct debit from " + ddIban));
            case "billing/settings/directdebit/national/cancel":
            case "billing/settings/directdebit/international/cancel": {
                String iban = ddIban;
                if (iban == null || !iban.replace(" ", "").equals(String.valueOf(params.get("iban")).replace(" ", ""))) {
                    return status(3);
                }
                ddIban = null;
                ddBic = null;
                ddBank = null;
                ddExpiry = null;
                ddMax = null;
                return status(0, "operationResult", result("success", "Direct debit cancelled",
                        "Your bills are no longer paid from " + iban));
            }
            default:
                if (service.startsWith("billing/document/")) {
                    // a movement's PDF (billing/document/<id>/first.pdf or details.pdf), as its answer names it
                    String[] parts = service.split("/");
                    for (Movement m : movements) {
                        if (m.id.equals(parts[2])) {
                            return BackendServer.file(DocumentsArea.pdf(m.type + " " + m.id + " of " + account.msisdn + ", "
                                    + parts[3].replace(".pdf", " page")), "application/pdf");
                        }
                    }
                    return null;
                }
                if (service.startsWith("billing/automatic/")) {
                    // deactivation of the automatic payment named by its id
                    if (automaticCard == null || !service.equals("billing/automatic/" + automaticId)) {
                        return status(3);
                    }
                    Map<String, Object> card = automaticCard;
                    automaticCard = null;
                    automaticMax = null;
                    return status(0, "operationResult", result("success", "Automatic payment deactivated",
                            "Your bills are no longer paid by the card " + card.get("mask") + " " + card.get("lastFourDigits")));
                }
                return null;
        }
    }

    /** The payment agreement: the account's bills as its fractions, the unpaid ones due. */
    private Map<String, Object> agreement() {
        List<Map<String, Object>> due = new ArrayList<>();
        List<Map<String, Object>> paid = new ArrayList<>();
        int paidSum = 0;
        for (Movement m : movements) {
            if ("BILL".equals(m.type)) {
                (m.paid ? paid : due).add(map("title", text(m.id), "value", m.value, "status", m.paid ? "PAID" : m.lapsed ? "PASTDUE" : "NOT_PAID",
                        "dueDate", text(String.valueOf(new java.sql.Date(m.date + 30 * DAY))),
                        "description", text("Bill of " + new java.sql.Date(m.date))));
                paidSum += m.paid ? m.value : 0;
            }
        }
        int unpaid = unpaid();
        int pastDue = 0;
        for (Movement m : movements) {
            pastDue += m.lapsed && !m.paid ? m.value : 0;
        }
        return status(0, "agreement", map("status", agreementStatus(),
                "pastDueValue", pastDue, "dueFractions", due, "paidFractions", paid,
                "summary", map("dueValue", unpaid, "paidValue", amountText(paidSum),
                        "fractionsInfo", text(paid.size() + " of " + (paid.size() + due.size()) + " parcels paid"),
                        "paidPercentage", 100.0 * paidSum / Math.max(1, paidSum + unpaid))));
    }

    /** The agreement's status: closed once all is paid, past due with one lapsed fraction, broken with more. */
    private String agreementStatus() {
        int lapsed = 0;
        for (Movement m : movements) {
            lapsed += m.lapsed && !m.paid ? 1 : 0;
        }
        return "PAYMENT_AGREEMENT_" + (unpaid() == 0 ? "CLOSED" : lapsed == 0 ? "OPEN" : lapsed == 1 ? "PASTDUE" : "BROKEN");
    }

    /** The automatic payments row: by direct debit, by the card, or none. */
    private Map<String, Object> automaticItem() {
        return ddIban != null ? map("status", "AUTOMATIC_PAYMENTS_ACTIVE_DIRECT_DEBIT", "title", text("Automatic payments"),
                "subtitle", text("By direct debit from " + ddIban), "footer", text("See the details"))
                : automaticCard != null ? map("status", "AUTOMATIC_PAYMENTS_ACTIVE_CREDIT_CARD", "title", text("Automatic payments"),
                "subtitle", text("By the card " + automaticCard.get("mask") + " " + automaticCard.get("lastFourDigits")),
                "footer", text("See the details"))
                : map("status", "AUTOMATIC_PAYMENTS_INACTIVE", "title", text("Automatic payments"),
                "subtitle", text("Pay your bills with no effort"), "footer", text("Activate"));
    }

    private int unpaid() {
        int sum = 0;
        for (Movement m : movements) {
            if ("BILL".equals(m.type) && !m.paid) {
                sum += m.value;
            }
        }
        return sum;
    }

    private Map<String, Object> statusItem() {
        int unpaid = unpaid();
        Movement owed = null;
        for (Movement m : movements) {
            owed = owed == null && "BILL".equals(m.type) && !m.paid ? m : owed;
        }
        // what is owed is due by its oldest unpaid bill's due date (the footer shows on the card of an amount to pay)
        return map("title", text(unpaid > 0 ? "texts.mva10.billing.status.payment" : "texts.mva10.billing.status.paid"),
                "content", amountText(unpaid), "status", unpaid > 0 ? "PAYMENT" : "NOVALUE", "value", unpaid,
                "footer", owed == null ? null : text("Pay by " + new java.sql.Date(owed.date + 30 * DAY)));
    }

    private Map<String, Object> settings() {
        Map<String, Object> card = automaticCard == null ? null
                : map("automaticPaymentId", automaticId, "maxAmount", automaticMax, "paymentMethodDetails", automaticCard);
        // activateDDebit: a direct debit can still be activated (none is active)
        Map<String, Object> debit = map("accessToDDebitOptions", true, "activateDDebit", ddIban == null,
                "iban", ddIban, "type", ddType, "bank", ddBank, "bic", ddBic, "expiryDate", ddExpiry, "maxValue", ddMax);
        return status(0, "creditCardInfo", card, "directDebitInfo", debit,
                "eBillInfo", map("billType", billType, "billFormat", billFormat, "email", email,
                        "accessToEBillOptions", true, "splitNational", splitNational, "callOrder", callOrder));
    }

    private List<Map<String, Object>> movementItems(int from) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = movements.size() - 1; i >= from; i--) {
            Movement m = movements.get(i);
            items.add(map("id", m.id, "type", m.type, "value", m.value, "amount", amountText(m.value),
                    "title", text("BILL".equals(m.type) ? "texts.mva10.billing.movement.bill" : "texts.mva10.billing.movement.payment"),
                    "date", text(String.valueOf(new java.sql.Date(m.date))),
                    // a bill's period and, unpaid, its due date; a payment's method
                    "description", text("BILL".equals(m.type) ? new java.sql.Date(m.date - 30 * DAY) + " - " + new java.sql.Date(m.date)
                            : "texts.mva10.billing.payment.method." + m.method),
                    "dueDate", "BILL".equals(m.type) && !m.paid ? text("Pay by " + new java.sql.Date(m.date + 30 * DAY)) : null,
                    "status", "BILL".equals(m.type) ? (m.paid ? "PAID" : "NOT_PAID") : "PAID", "billed", true,
                    "paymentMethod", "BILL".equals(m.type) ? null : text("texts.mva10.billing.payment.method." + m.method),
                    "iban", m.iban, "bank", m.bank,
                    // a bill's two PDFs; a payment's receipt is its first page
                    "firstPagePDF", "mva/billing/document/" + m.id + "/first.pdf",
                    "detailsPagePDF", "BILL".equals(m.type) ? "mva/billing/document/" + m.id + "/details.pdf" : null));
        }
        return items;
    }

    private Map<String, Object> history(Map<String, String> params) {
        long start = parse(params.get("startDate"), 0);
        long end = parse(params.get("endDate"), Long.MAX_VALUE);
        List<Map<String, Object>> items = new ArrayList<>();
        int balance = 0;
        for (Movement m : movements) {
            balance += "BILL".equals(m.type) ? m.value : -m.value;
            if (m.date >= start && m.date <= end) {
                items.add(map("title", text(m.id), "date", m.date, "type", m.type, "value", m.value, "balance", balance));
            }
        }
        return status(0, "items", items);
    }

    /** A bill: its value split into the plan's monthly fee and the extra traffic, each shown before its 23 % VAT, which the totals add. */
    private Map<String, Object> bill(String id, String msisdn) {
        for (Movement m : movements) {
            if ("BILL".equals(m.type) && (m.id.equals(id) || id == null)) {
                int net = Math.round(m.value / 1.23f);
                int plan = Math.round(2500 / 1.23f);
                List<Map<String, Object>> parcels = new ArrayList<>();
                parcels.add(parcel("texts.mva10.billing.bill.parcel.plan", plan));
                parcels.add(parcel("texts.mva10.billing.bill.parcel.extras", net - plan));
                long due = m.date + 30 * DAY;
                // the unpaid bill's way to pay: its direct debit, else its MB reference; a paper bill's card offers the e-bill
                Map<String, Object> payment = m.paid ? null : ddIban != null
                        ? map("method", "DIRECT_DEBIT", "bank", ddBank, "iban", ddIban, "date", text(String.valueOf(new java.sql.Date(due))))
                        : map("method", "ATM_REFERENCE", "entity", "21098", "reference", String.format("5%08d", m.value * 10 + Integer.parseInt(m.id.substring(1))),
                        "date", text(String.valueOf(new java.sql.Date(due))));
                Map<String, Object> format = !"paper".equals(billType) ? null : map("title", text("Switch to the e-bill"),
                        "description", text("Your bills by e-mail, with no paper"),
                        "button", map("label", text("Activate the e-bill"), "type", "main", "action", "mcare://page/Ebill_Home"));
                return status(0, "billId", m.id, "title", text(m.id), "amount", amountText(m.value), "value", m.value,
                        "paymentInfo", payment, "billFormatUpdateInfo", format,
                        "firstPagePDF", "mva/billing/document/" + m.id + "/first.pdf",
                        "detailsPagePDF", "mva/billing/document/" + m.id + "/details.pdf",
                        "interval", text(new java.sql.Date(m.date - 30 * DAY) + " - " + new java.sql.Date(m.date)),
                        "totalsInfo", java.util.Arrays.asList(
                                map("description", text("texts.mva10.billing.bill.subtotal"), "value", amountText(net)),
                                map("description", text("texts.mva10.billing.bill.vat"), "value", amountText(m.value - net)),
                                map("description", text("texts.mva10.billing.bill.total"), "value", amountText(m.value))),
                        "groupedInfo", Collections.singletonList(map("title", text("texts.mva10.billing.bill.services"),
                                "identifier", text(msisdn), "parcels", parcels,
                                "superscripts", Collections.singletonList(text("texts.mva10.billing.bill.superscript.net")))));
            }
        }
        return status(3);
    }

    /** A parcel: its net amount with its footnote mark, and the VAT rate. */
    private static Map<String, Object> parcel(String key, int net) {
        return map("description", text(key), "rows", Collections.singletonList(
                map("vatTax", text("23%"), "amount", amountText(net), "superscript", text("¹"))));
    }

    /** A Portuguese IBAN: PT50, 21 digits, and the ISO 7064 check (mod 97 == 1). */
    static boolean validIban(String iban) {
        if (iban == null) {
            return false;
        }
        String s = iban.replace(" ", "").toUpperCase();
        if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{10,30}")) {
            return false;
        }
        String r = s.substring(4) + s.substring(0, 4);
        int mod = 0;
        for (char c : r.toCharArray()) {
            int v = Character.isDigit(c) ? c - '0' : c - 'A' + 10;
            mod = (int) ((v > 9 ? mod * 100L + v : mod * 10L + v) % 97);
        }
        return mod == 1;
    }

    private static long parse(String value, long otherwise) {
        try {
            return value == null ? otherwise : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A card as a request carries it (a card object's fields, "{id=C1, mask=****, ...}"), or null without its id. */
    static Map<String, Object> card(String fields) {
        Map<String, Object> card = new java.util.LinkedHashMap<>();
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("(\\w+)=([^,}]*)").matcher(String.valueOf(fields));
        while (field.find()) {
            if (!"null".equals(field.group(2))) {
                card.put(field.group(1), field.group(2));
            }
        }
        return card.get("id") == null ? null : card;
    }

    private static Integer integer(String value) {
        return value == null ? null : (int) parse(value, 0);
    }

    /** An operation's result screen: its type (success, error), title and description, closed by its button. */
    static Map<String, Object> result(String type, String title, String description) {
        return map("type", type, "title", text(title), "description", text(description), "buttons", closeButton());
    }

    /** The result screen's one (main) button, which closes it to the home screen. */
    static List<Map<String, Object>> closeButton() {
        return Collections.singletonList(map("label", text("Close"), "type", "main", "action", "action:close"));
    }

    static Map<String, Object> text(String key) {
        return map("i18nKey", key);
    }

    static Map<String, Object> amountText(int cents) {
        return map("i18nKey", String.format(java.util.Locale.ROOT, "%d.%02d €", cents / 100, cents % 100));
    }
}
