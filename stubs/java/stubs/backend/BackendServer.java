package stubs.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on 127.0.0.1 that keeps
 * one account's state and answers the services of the login and session jobs (mva/... and RESTv2/....json)
 * with JSON computed from that state and the request. statusCode 0 is success; the error codes are those
 * of the app's ServiceStatus (15 not authenticated, 17 wrong user or password, 34 expired token, 35
 * invalid token), and the terms pages (terms/<lang>/terms.html) of the version the user data names. It also stands in for the sign-in page: {@link #ssoLogin} (or POST sso/login) checks the
 * credentials and issues the one-time shared key that the app exchanges at mva/access/token.
 * The app reaches it through the cfg_server_url setting (res/values/service_config.xml).
 */
public final class BackendServer {

    /** The port that cfg_server_url names. */
    public static final int DEFAULT_PORT = 18480;

    static final int OK = 0;
    static final int NOT_AUTHENTICATED = 15;
    static final int INVALID_USER_PASSWORD = 17;
    static final int SYSTEM_UNAVAILABLE = 24;
    static final int EXPIRED_TOKEN = 34;
    static final int INVALID_TOKEN = 35;

    private final ObjectMapper json = new ObjectMapper();
    private final Account account;
    /** The services of the other areas (bills, payments, offers, ...), each in its own file of this folder. */
    private final List<Area> areas = new ArrayList<>();
    private volatile HttpServer server;
    /** While set, the services of a logged-in user are down for maintenance and answer with this message. */
    private String unavailableMessage;
    /** Set by a test: a garbage collection runs before each answer, while the app waits for it, as a phone's may. */
    public volatile boolean collectBeforeAnswering;
    /** Set by a test before the sign-in: the action that the user group offers under the plan's details
     *  (seeMoreTariffs or callMeForMoreTariffs), and whether its display profile is a flex one (which takes precedence). */
    public volatile String myTariffActionType = "seeMoreTariffs";
    public volatile boolean flexProfile;

    /**
     * One area's services of a logged-in user: answers the paths it knows from its own state, the account and the
     * request parameters (JSON body fields, form fields and query parameters), or null for a path it doesn't know.
     */
    interface Area {
        Map<String, Object> answer(String path, Map<String, String> params, Account account);
    }

    /** The one account, its tokens and the reference data it is served. */
    static final class Account {
        final String username;
        final String password;
        final String msisdn = "912345678";
        final String accountNumber = "300123456";
        final long userGroupId = 1;
        final String firstName = "Ana";
        final String lastName = "Silva";
        /** shared key -> whether the credentials given with it were right */
        final Map<String, Boolean> sharedKeys = new HashMap<>();
        /** access token -> still valid (false once expired) */
        final Map<String, Boolean> accessTokens = new HashMap<>();
        final Map<String, String> refreshTokens = new HashMap<>();
        final Map<String, Map<String, String>> languages = new HashMap<>();
        long languageVersion = 3;
        final List<String> deeplinkBlacklist = new ArrayList<>(Collections.singletonList("Hotline_Warning"));
        final Map<String, String> referenceData = new LinkedHashMap<>();
        int termsVersion = 2;
        int logouts;
        /** The one-time code last sent by SMS to the account's number (a sign-in with it is an OTP login), and the shared keys it gave. */
        String oneTimeCode;
        /** The code last texted for making a portfolio's service the favourite: the service's number, a space, the code. */
        String favouriteCode;
        final java.util.Set<String> otpKeys = new java.util.HashSet<>();
        /** The account's one balance in cents and its plan, which every area reads and changes (the dashboard, the
         *  offers, the top-ups, the plan's details), and the plans on offer: plan id -> name, description, monthly price,
         *  data in GB and call minutes it allows (null: unlimited). */
        volatile int balance = 1000;
        volatile String plan = "PLAN_M";
        final Map<String, Object[]> plans = Collections.synchronizedMap(new LinkedHashMap<>());
        /** This month's use (data in GB, calls in minutes) and the data bought on top of the plan (bolt-ons, in GB). */
        volatile double dataUsed = 2.5, minutesUsed = 120, dataBought;
        /** Where the stand-in serves its pages (the menus' web entries): http://127.0.0.1:port/. */
        volatile String pagesUrl = "http://127.0.0.1:" + DEFAULT_PORT + "/";

        /** The name of the account's plan. */
        String planName() {
            return (String) plans.get(plan)[0];
        }

        /** The counters that every area answers (name, used, allowance or null for unlimited, unit): the current
         *  plan's allowances, its data with the bolt-ons bought. */
        List<Object[]> counters() {
            Object[] current = plans.get(plan);
            Double data = (Double) current[3];
            return List.of(new Object[] {"Data", dataUsed, data == null ? null : data + dataBought, "GB"},
                    new Object[] {"Calls", minutesUsed, current[4], "min"});
        }

        Account(String username, String password) {
            this.username = username;
            this.password = password;
            Map<String, String> en = new HashMap<>();
            en.put("texts.mva10.hotline.warning.no.access.title", "Service blocked");
            en.put("texts.mva10.hotline.warning.no.access.mainbutton", "Back to home");
            en.put("texts.inapp.ok", "OK");
            en.put("texts.inapp.cancel", "Cancel");
            en.put("texts.inapp.confirm", "Confirm");
            en.put("texts.yes", "Yes");
            en.put("texts.no", "No");
            en.put("texts.mva10.permission.notifications.title", "Allow notifications");
            en.put("texts.mva10.permission.notifications.message", "Turn notifications on to get your account's messages.");
            en.put("texts.notification.different.user.at.portfolio", "This message is for {{number}}, a number of your account. Switch to it?");
            en.put("texts.notification.different.user.not.portfolio", "This message is for {{number}}, which is not in your account. Sign in with it?");
            en.put("texts.notification.different.user.loggedout", "This message is for {{number}}. Sign in with it?");
            en.put("texts.mva10.dashboard.greeting", "Hello");
            en.put("texts.inapp.login.failed.credentials", "Wrong username or password.");
            en.put("texts.mva10.dashboard.voiceofvodafone.morning", "Good morning, <<name>>");
            en.put("texts.mva10.dashboard.voiceofvodafone.afternoon", "Good afternoon, <<name>>");
            en.put("texts.mva10.dashboard.voiceofvodafone.evening", "Good evening, <<name>>");
            en.put("texts.mva10.discovery.viewmore", "View more");
            // the in-app search's line when nothing matches ({{query}}: what the user typed)
            en.put("texts.mva10.inappsearch.home.search.noresults", "No results for \"{{query}}\"");
            en.put("texts.mva10.dashboard.balance.topup", "Top up");
            en.put("texts.mva10.myaccount.title", "My account");
            en.put("texts.mva10.myaccount.description", "Your settings and session");
            en.put("texts.mva10.myaccount.settings.title", "Settings");
            en.put("texts.mva10.myaccount.settings.description", "The app's settings");
            en.put("texts.mva10.myaccount.memorizecreditcard.title", "Cards");
            en.put("texts.mva10.myaccount.memorizecreditcard.description", "Your stored cards");
            en.put("texts.mva10.myaccount.logout.title", "Log out");
            en.put("texts.mva10.myaccount.logout.description", "End your session");
            // the log-out sheet that My account's Log out opens ({{name}}: the user's first name)
            en.put("texts.mva10.logout.title", "Log out");
            en.put("texts.mva10.logout.subtitle", "Leaving already, {{name}}?");
            en.put("texts.mva10.logout.description", "You'll need your username and password to sign in again.");
            en.put("texts.mva10.logout.button.primary", "Log out");
            en.put("texts.mva10.logout.button.secondary", "Stay signed in");
            en.put("texts.mva10.portfolio.title", "Your services");
            en.put("texts.portfolio.entry.edit.title", "Edit service");
            en.put("texts.portfolio.entry.edit.name.maxlength", "- give it a short name");
            en.put("texts.portfolio.entry.edit.success.message", "Your changes were saved.");
            en.put("texts.portfolio.entry.edit.success.button.action", "Back to home");
            // making another service the favourite: the confirmation, and the texted code's screen and refusal
            en.put("texts.portfolio.entry.edit.favourite.message", "Make {{newfavourite}} your favourite instead of {{actualfavourite}}? We'll text you a code to confirm.");
            en.put("texts.portfolio.entry.edit.favourite.confirm", "Make favourite");
            en.put("texts.portfolio.entry.edit.favourite.no", "Not now");
            en.put("texts.portfolio.entry.edit.error.invalidcode", "That isn't the code we texted you.");
            en.put("texts.portfolio.entry.edit.error.button.action", "Try again");
            en.put("texts.mva10.portfolio.edit", "Edit");
            en.put("texts.mva10.portfolio.add", "Add a service");
            en.put("texts.submenus.menu", "In this menu");
            en.put("texts.mva10.memorizecreditcard.home.card.detail.validity", "Valid until {{monthYearString}} ");
            // the support popup (its orb, title, landing page and tabs) and the support call screens
            en.put("texts.inapp.screen.dashboard.assistance.support", "Help");
            en.put("texts.assistance.default.header.title", "How can we help?");
            en.put("texts.assistance.default.title", "We are here to help");
            en.put("texts.assistance.default.subtitle.1", "Find answers in the questions most asked.");
            en.put("texts.assistance.default.subtitle.2", "Chat with us, or call us.");
            en.put("texts.assistance.default.subtitle.3", "Ask the community, or find a store near you.");
            en.put("texts.assistance.button.one.title", "FAQ");
            en.put("texts.assistance.button.two.title", "Chat");
            en.put("texts.assistance.button.three.title", "Call");
            en.put("texts.assistance.button.four.title", "Forum");
            en.put("texts.assistance.button.five.title", "Stores");
            en.put("texts.assistance.default.fixed.header.title", "Help with your fibre");
            en.put("texts.assistance.button.fixed.one.title", "FAQ");
            en.put("texts.assistance.button.fixed.two.title", "Technicians");
            en.put("texts.assistance.button.fixed.three.title", "Call");
            en.put("texts.assistance.button.fixed.four.title", "Forum");
            en.put("texts.assistance.button.fixed.five.title", "Stores");
            en.put("texts.callsupport.button", "Call support");
            en.put("texts.callback.success", "Questions? Call us");
            en.put("texts.callback.error", "Need help? Call us");
            en.put("texts.callsupport.informative.consumer.title", "Questions about your account");
            en.put("texts.callsupport.informative.consumer.mobiledatamessage", "Bills, plans and top-ups.");
            en.put("texts.callsupport.informative.consumer.button", "Call us");
            en.put("texts.callsupport.technical.consumer.fixedservice.title", "Technical help");
            en.put("texts.callsupport.technical.consumer.fixedservice.mobiledatamessage", "Your home internet, TV and phone.");
            en.put("texts.callsupport.technical.consumer.fixedservice.button", "Go to your service");
            // the words on the controls of the network, payment, top-up, stored cards, bills and change of plan screens
            en.put("texts.netperform.main.dialog.start.service.title", "Measure your network?");
            en.put("texts.netperform.main.dialog.start.service.summary", "To check your network, the app measures its speed and the data you use. It asks for your location and phone permissions next.");
            en.put("texts.error.main.button", "Close");
            en.put("texts.inapp.close", "Close");
            en.put("texts.mva10.payments.result.close", "Close");
            en.put("texts.mva10.payments.topup.button.continue", "Continue");
            en.put("texts.mva10.payments.paybill.button.continue", "Continue");
            en.put("texts.mva10.payments.topup.mbphone.otp.submit.button", "Confirm code");
            en.put("texts.mva10.payments.paybill.mbphone.otp.submit.button", "Confirm code");
            en.put("texts.mva10.payments.topup.mbphone.pin.submit.button", "Top up");
            en.put("texts.mva10.payments.paybill.mbphone.pin.submit.button", "Pay");
            en.put("texts.mva10.payments.topup.mbway.button.submit", "Top up with MB WAY");
            en.put("texts.mva10.payments.paybill.mbway.button.submit", "Pay with MB WAY");
            en.put("texts.mva10.payments.topup.atm.sms.button.send", "Send by SMS");
            en.put("texts.mva10.payments.paybill.atm.sms.button.send", "Send by SMS");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.confirm", "Confirm");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.cancel", "Cancel");
            en.put("texts.mva10.payments.automatic.topup.adyensdk.result.error.button.ok", "OK");
            en.put("texts.mva10.storedcards.automatic.tab.title", "Automatic top-up");
            en.put("texts.mva10.storedcards.oneclick.tab.title", "One-click payment");
            en.put("texts.mva10.storedcards.automatic.empty", "You have no card for automatic top-ups.");
            en.put("texts.mva10.storedcards.automatic.button.create", "Add a card");
            en.put("texts.mva10.memorizecreditcard.home.button.create", "Add a card");
            en.put("texts.mva10.memorizecreditcard.home.button.removeAll", "Remove all cards");
            en.put("texts.mva10.memorizecreditcard.home.removeallcards.button.confirm", "Remove all");
            en.put("texts.mva10.memorizecreditcard.home.removeallcards.button.cancel", "Cancel");
            en.put("texts.mva10.storedcards.remove.confirmation.confirmbutton", "Remove");
            en.put("texts.mva10.storedcards.remove.confirmation.cancelbutton", "Cancel");
            en.put("texts.mva10.billing.agreement.tab.due.title", "To pay");
            en.put("texts.mva10.billing.agreement.tab.paid.title", "Paid");
            en.put("texts.mva10.billing.settings.invoice.add.email.button", "Add an e-mail");
            en.put("texts.mva10.billing.settings.invoice.change.email.button", "Change e-mail");
            en.put("texts.mva10.billing.settings.invoice.activate.ebill.button", "Activate e-bill");
            en.put("texts.mva10.billing.settings.invoice.change.type.button", "Change format");
            en.put("texts.mva10.billing.settings.invoice.update.activate.button", "Activate");
            en.put("texts.mva10.billing.settings.invoice.update.confirm.button", "Confirm");
            en.put("texts.mva10.billing.automatic.payments.creditcard.disable.confirm", "Deactivate");
            en.put("texts.mva10.billing.automatic.payments.creditcard.disable.cancel", "Cancel");
            en.put("texts.mva10.billing.settings.directdebit.home.button.changedirectdebit", "Change direct debit");
            en.put("texts.mva10.billing.settings.directdebit.home.button.disabledirectdebit", "Cancel direct debit");
            en.put("texts.mva10.billing.settings.directdebit.disable.confirm", "Cancel direct debit");
            en.put("texts.mva10.billing.settings.directdebit.disable.cancel", "Keep it");
            en.put("texts.mva10.billing.settings.directdebit.create.button.continue", "Continue");
            en.put("texts.mva10.billing.settings.directdebit.edit.button.continue", "Continue");
            en.put("texts.mva10.billing.settings.directdebit.create.confirm.button.confirm", "Confirm");
            en.put("texts.mva10.billing.settings.directdebit.create.confirm.button.cancel", "Cancel");
            en.put("texts.mva10.billing.settings.directdebit.edit.confirm.button.confirm", "Confirm");
            en.put("texts.mva10.billing.settings.directdebit.edit.confirm.button.cancel", "Cancel");
            en.put("texts.screen.changetariff.continue.button", "Continue");
            en.put("texts.screen.changetariff.cancel.button", "Cancel");
            en.put("texts.mva10.addons.bolton.subscribe.button", "Subscribe for {{value}}");
            en.put("texts.mva10.addons.bolton.success.button", "Close");
            en.put("texts.mva10.addons.bolton.error.button", "Close");
            en.put("texts.mva10.addons.bolton.browse.all.button", "Browse all extras");
            en.put("texts.offersandextras.subscribe.success.button", "Close");
            // the automatic top-up removal's question; the top-up, invoice e-mail and bill payment forms' field labels
            en.put("texts.mva10.payments.automatic.topup.remove.confirmation.nav.quickaction.title", "Remove this automatic top-up?");
            en.put("texts.mva10.payments.topup.nif.title", "Add your tax number (NIF)");
            en.put("texts.mva10.payments.automatic.topup.nif.title", "Add your tax number (NIF)");
            en.put("texts.mva10.payments.automatic.topup.number.input.title", "Number to top up");
            en.put("texts.mva10.payments.automatic.topup.custom.threshold.hint", "Top up when the balance is below");
            en.put("texts.mva10.payments.automatic.topup.custom.threshold.error", "Enter an amount above 0,00€ in steps of 0,50€.");
            en.put("texts.mva10.billing.settings.invoice.email.update.first.field.title", "E-mail");
            en.put("texts.mva10.billing.settings.invoice.email.update.second.field.title", "Confirm the e-mail");
            en.put("texts.mva10.billing.automatic.payments.creditcard.create.maxamount.hint", "Maximum amount (optional)");
            en.put("texts.mva10.billing.automatic.payments.creditcard.edit.maxamount.hint", "Maximum amount (optional)");
            // the change of plan's summary: the terms over its two tick boxes, and the words beside each box
            en.put("texts.pos2pos.terms.and.conditions.first.text", "Before you confirm, please accept:");
            en.put("texts.pos2pos.terms.and.conditions.first.checkbox.text", "I accept the terms of the new plan");
            en.put("texts.pos2pos.terms.and.conditions.second.checkbox.text", "I accept the new plan's price from my next bill");
            // the prepaid change of plan's checkout: the words beside its two tick boxes
            en.put("texts.mva10.pre2pre.checkout.first.checkbox.text", "I accept the <a href=\"fisdownload\">terms of the new plan</a>");  // the link opens its information sheet
            en.put("texts.mva10.pre2pre.checkout.second.checkbox.text", "I accept that the new plan's price is taken from my balance");
            // the titles and headers of the stored cards, top-up, automatic/recurring top-up, bills, invoice settings,
            // direct debit, automatic bill payment, offers, change of plan, bolt-ons, my plan (and its tabs), loyalty and call-me screens
            en.put("texts.mva10.storedcards.title", "Stored cards");
            en.put("texts.mva10.payments.topup.title", "Top up");
            en.put("texts.mva10.payments.paybill.title", "Pay your bill");
            en.put("texts.mva10.payments.automatic.topup.list.title", "Automatic top-ups");
            en.put("texts.mva10.payments.automatic.topup.create.title", "New automatic top-up");
            en.put("texts.mva10.payments.automatic.topup.edit.title", "Edit automatic top-up");
            en.put("texts.mva10.payments.automatic.topup.history.title", "Automatic top-up history");
            en.put("texts.mva10.payments.recurring.topup.title", "Recurring top-up");
            en.put("texts.mva10.payments.recurring.topup.list.title", "Recurring top-ups");
            en.put("texts.mva10.billing.title", "Bills");
            en.put("texts.mva10.billing.history.title", "Bill history");
            en.put("texts.mva10.billing.agreement.title", "Payment agreement");
            en.put("texts.mva10.billing.settings.invoice.title", "Invoice settings");
            en.put("texts.mva10.billing.settings.invoice.update.title", "Change invoice format");
            en.put("texts.mva10.billing.settings.invoice.update.activate.title", "Activate e-bill");
            en.put("texts.mva10.billing.settings.invoice.email.update.add.title", "Add an e-mail");
            en.put("texts.mva10.billing.settings.invoice.email.update.change.title", "Change e-mail");
            en.put("texts.mva10.billing.settings.directdebit.details.title", "Direct debit");
            en.put("texts.mva10.billing.settings.directdebit.create.title", "New direct debit");
            en.put("texts.mva10.billing.settings.directdebit.edit.title", "Change direct debit");
            en.put("texts.mva10.billing.automatic.payment.create.title", "Automatic bill payment");
            en.put("texts.mva10.billing.automatic.payments.creditcard.create.title", "Pay bills by card");
            en.put("texts.mva10.billing.automatic.payments.creditcard.details.title", "Automatic bill payment");
            en.put("texts.offersandextras.home", "Offers and extras");
            en.put("texts.screen.offers.tariff.title", "Plans");
            en.put("texts.screen.offers.addons.title", "Extras");
            en.put("texts.screen.offers.iots.title", "Connected devices");
            en.put("texts.screen.offers.supplementaryservices.title", "Services");
            en.put("texts.screen.offers.promotions.title", "Promotions");
            en.put("texts.screen.changetariff.title", "Change of plan");
            en.put("texts.mva10.addons.bolton.title", "Bolt-ons");
            en.put("texts.mva10.myplan.screen.title", "My plan");
            en.put("texts.mva10.myplan.header.postpaid.title", "Your plan");
            en.put("texts.mva10.myplan.header.account.title", "Your account");
            en.put("texts.mva10.myplan.header.fixedservice.title", "Your home service");
            en.put("texts.screen.myplan.option.usage", "Usage");
            en.put("texts.screen.myplan.option.fixedservice", "Usage");
            en.put("texts.screen.myplan.option.last_communications", "Last calls");
            en.put("texts.mva10.myplan.topups.prepaid.tabtitle", "Top-ups");
            en.put("texts.mva10.myplan.topups.postpaid.tabtitle", "Top-ups");
            en.put("texts.screen.myplan.option.details", "Details");
            en.put("texts.screen.myplan.option.promotions", "Promotions");
            en.put("texts.mva10.myplan.usage.extraspendinglimits.currentlimit.change", "Change");
            en.put("texts.mva10.clube.viva.header.title", "Loyalty points");
            en.put("texts.mva10.happy.secondlevel.header.title", "Happy");
            en.put("texts.mva10.happy.termsandconditions.title", "Terms and conditions");
            // the texts that the Happy, health plan and coverage check screens show as HTML
            en.put("texts.mva10.happy.secondlevel.details.shortdescription", "Offers from our partners, picked for you.");
            en.put("texts.mva10.happy.secondlevel.permission.description", "To get them, allow us to use your data. <u>See the terms</u>");
            en.put("texts.mva10.happy.permissions.overlay.linktext", "<u>Read the privacy policy</u>");
            en.put("texts.mva10.fhc.usage.specialities.firstdescription", "These specialities are in your health plan.");
            en.put("texts.mva10.fhc.usage.specialities.seconddescription", "Book an appointment with any of them.");
            en.put("texts.screen.eligibility.policy.description", "We use your address only to check the service where you live.");
            // the Happy programme's permissions sheet (its consent text)
            en.put("texts.mva10.happy.permissions.overlay.description", "To see our partners' offers, allow us to share your name and number with them.");
            // the health plan's page while the plan is not active: its header, the plan's card and its button, the usage section and its card
            en.put("texts.mva10.fhc.inactive.header.title", "Health plan");
            en.put("texts.mva10.fhc.inactive.plandetails.title", "A health plan for the whole family");
            en.put("texts.mva10.fhc.inactive.plandetails.shortdescription", "Doctors, dentists and pharmacies at partner prices.");
            en.put("texts.mva10.fhc.inactive.plandetails.longdescription", "Appointments, check-ups and medicines cost less at our partner clinics and pharmacies, for you and your family.");
            en.put("texts.mva10.fhc.inactive.plandetails.button", "See the plan");
            en.put("texts.mva10.fhc.inactive.usage.title", "How it works");
            en.put("texts.mva10.fhc.inactive.usage.description", "Book at a partner clinic and show your plan card.");
            en.put("texts.mva10.fhc.inactive.usage.card.first.title", "Find a partner clinic");
            en.put("texts.mva10.fhc.inactive.usage.card.first.description", "Clinics and pharmacies near you");
            // the active plan's page (header, plan, usage and its cards, help) and the campaign card of each
            en.put("texts.mva10.fhc.active.header.title", "Your health plan");
            en.put("texts.mva10.fhc.active.plandetails.title", "Your health plan is active");
            en.put("texts.mva10.fhc.active.plandetails.shortdescription", "You and your family are covered.");
            en.put("texts.mva10.fhc.active.plandetails.longdescription", "Your appointments, check-ups and medicines cost less at our partner clinics and pharmacies, for you and your family.");
            en.put("texts.mva10.fhc.active.plandetails.button", "See my plan");
            en.put("texts.mva10.fhc.active.usage.title", "Use your plan");
            en.put("texts.mva10.fhc.active.usage.description", "See a doctor online or at home, or book at a partner clinic.");
            en.put("texts.mva10.fhc.active.usage.card.first.title", "Video consultation");
            en.put("texts.mva10.fhc.active.usage.card.first.description", "A doctor online, day and night");
            en.put("texts.mva10.fhc.active.help.title", "Need help?");
            en.put("texts.mva10.fhc.active.help.description", "Call our health line with any question about your plan.");
            en.put("texts.mva10.fhc.active.campaigncard.title", "Bring your family");
            en.put("texts.mva10.fhc.active.campaigncard.description", "Add them to your plan at half price.");
            en.put("texts.mva10.fhc.inactive.campaigncard.title", "First month free");
            en.put("texts.mva10.fhc.inactive.campaigncard.description", "Join this month and pay from the second.");
            en.put("texts.mva10.fhc.active.campaigncard.button", "Find out more");
            en.put("texts.mva10.fhc.inactive.campaigncard.button", "Find out more");
            en.put("texts.screen.callme.scheduling.title", "Call me");
            en.put("texts.screen.callme.scheduling.execute.button", "Schedule the call");
            en.put("texts.screen.callme.scheduling.back.button", "Back");
            en.put("texts.screen.callme.result.title", "We couldn't arrange your call");
            en.put("texts.screen.callme.schedule.description.nodate", "Tell us when you'd like us to call you.");
            // the bills home's status and last movements
            en.put("texts.mva10.billing.status.payment", "Amount to pay");
            en.put("texts.mva10.billing.status.paid", "Nothing to pay");
            for (String[] row : new String[][]{{"open", "Payment agreement", "Your bills paid in parts"}, {"pastdue", "A part is past due", "Pay it to keep your agreement"},
                    {"broken", "Agreement broken", "Parts of it are past due"}, {"closed", "Agreement paid", "All its parts are paid"}}) {
                en.put("texts.mva10.billing.status.agreement." + row[0] + ".title", row[1]);
                en.put("texts.mva10.billing.status.agreement." + row[0] + ".description", row[2]);
                en.put("texts.mva10.billing.status.agreement." + row[0] + ".footer", "See the agreement");
                en.put("texts.mva10.billing.agreement.status." + row[0] + ".title", row[1]);
                en.put("texts.mva10.billing.agreement.status." + row[0] + ".description", row[2]);
            }
            en.put("texts.mva10.billing.agreement.status.pastdue.footer", "Pay what is past due");
            en.put("texts.mva10.billing.movements.viewmore", "View more");
            en.put("texts.mva10.billing.movement.bill", "Bill");
            en.put("texts.mva10.billing.movement.payment", "Payment");
            en.put("texts.mva10.billing.movements.item.status.paid", "Paid");
            en.put("texts.mva10.billing.movements.item.status.notpaid", "Not paid");
            en.put("texts.mva10.billing.movements.item.footer.details", "See the details");
            // a bill's detail (its parcels and totals) and a payment's method
            en.put("texts.mva10.billing.bill.services", "Your services");
            en.put("texts.mva10.billing.bill.parcel.plan", "Monthly plan");
            en.put("texts.mva10.billing.bill.parcel.extras", "Extras");
            en.put("texts.mva10.billing.bill.superscript.net", "¹ Before VAT, which the totals add");
            en.put("texts.mva10.billing.bill.subtotal", "Subtotal");
            en.put("texts.mva10.billing.bill.vat", "VAT");
            en.put("texts.mva10.billing.bill.total", "Total");
            en.put("texts.mva10.billing.payment.method.mbreference", "MB reference");
            en.put("texts.mva10.billing.payment.method.creditcard", "Credit card");
            en.put("texts.mva10.billing.payment.method.googlepay", "Google Pay");
            en.put("texts.mva10.billing.payment.method.paypal", "PayPal");
            en.put("texts.mva10.billing.payment.method.mbway", "MB WAY");
            en.put("texts.mva10.billing.payment.method.mbphone", "MB Phone");
            // a bill's PDF: the title of the chooser of the app that opens it, and the notice when none can
            en.put("texts.bills.details.download.openwith", "Open with");
            en.put("texts.pdf.viewer.open", "The PDF could not be opened");
            en.put("texts.bills.details.download.notsupported", "No app on this phone opens PDF files. Install a PDF viewer and try again.");
            // the bill history's balance after each movement
            en.put("texts.mva10.billing.history.item.balance.negative", "Balance due");
            en.put("texts.mva10.billing.history.item.balance.positive", "Balance");
            // the bill history's date field
            en.put("texts.mva10.billing.history.datepicker.input.title", "Dates");
            // the payment agreement's paid parcels
            en.put("texts.mva10.billing.agreement.fraction.status.paid", "Paid");
            en.put("texts.mva10.billing.agreement.fraction.status.pastdue", "Past due");
            // the payment agreement's tabs with no parcels (a closed agreement's To pay tab)
            en.put("texts.mva10.billing.agreement.tab.due.empty", "No parts left to pay");
            en.put("texts.mva10.billing.agreement.tab.paid.empty", "No parts paid yet");
            // the invoice settings' delivery and format
            en.put("texts.mva10.billing.settings.invoice.type.paper", "Paper bill");
            en.put("texts.mva10.billing.settings.invoice.type.pdf", "E-bill (PDF)");
            en.put("texts.mva10.billing.settings.invoice.format.detailed", "Detailed bill");
            en.put("texts.mva10.billing.settings.invoice.format.resumed", "Summary bill");
            // the e-bill activation's terms line, beside its checkbox
            en.put("texts.mva10.billing.settings.invoice.update.terms.and.conditions", "I accept the e-bill's <a href=\"terms\">terms and conditions</a>");
            // the e-bill form's e-mail field, for an account that gave none
            en.put("texts.mva10.billing.settings.invoice.update.email.title", "E-mail");
            // the direct debit form's field labels and IBAN error, its confirmation (the IBAN's type, a detail not given, the warning) and its result's details
            en.put("texts.mva10.billing.settings.directdebit.input.iban", "IBAN");
            en.put("texts.mva10.billing.settings.directdebit.input.bicswift", "BIC/SWIFT");
            en.put("texts.mva10.billing.settings.directdebit.input.maxamount", "Maximum amount (optional)");
            en.put("texts.mva10.billing.settings.directdebit.input.expiredate", "Valid until (optional)");
            en.put("texts.mva10.billing.settings.directdebit.input.iban.invalid", "This IBAN is not valid.");
            en.put("texts.mva10.billing.settings.directdebit.type.national", "National IBAN");
            en.put("texts.mva10.billing.settings.directdebit.type.international", "International IBAN");
            en.put("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined", "Not set");
            en.put("texts.mva10.billing.settings.directdebit.pending.os.title", "An order is pending");
            en.put("texts.mva10.billing.settings.directdebit.pending.os.message", "Automatic payments can be set up once it is done.");
            en.put("texts.mva10.billing.settings.directdebit.pending.os.button", "OK");
            en.put("texts.mva10.billing.settings.directdebit.create.confirm.warning", "Your bills will be paid from this account from the next bill on.");
            en.put("texts.mva10.billing.settings.directdebit.confirm.detail.iban", "IBAN");
            en.put("texts.mva10.billing.settings.directdebit.confirm.detail.maxamount", "Maximum amount");
            en.put("texts.mva10.billing.settings.directdebit.confirm.detail.expiredate", "Valid until");
            // the top-up sheet's tax number, the automatic top-up's balance threshold and its empty history
            en.put("texts.mva10.payments.topup.nif.title", "Add your tax number (NIF)");
            en.put("texts.mva10.payments.automatic.topup.frequency.threshold.title", "Top up when the balance falls below");
            en.put("texts.mva10.payments.automatic.topup.history.empty.description", "No automatic top-up was charged in these dates.");
            // the recurring top-up form's date line (the stand-in's validation answers it)
            en.put("texts.mva10.payments.recurring.topup.date", "The top-up is made every month on the day you set it up.");
            // the top-up's form errors, its MB WAY, MB reference and MB Phone steps (sponsor's number, code, PIN) and its card's refusal
            en.put("texts.mva10.payments.topup.number.not.eligible", "Only numbers of our network can be topped up.");
            en.put("texts.mva10.payments.topup.invalid.number", "Enter a valid mobile number.");
            en.put("texts.mva10.payments.topup.invalid.amount", "Enter an amount from {{minValue}} to {{maxValue}}.");
            en.put("texts.mva10.payments.topup.invalid.nif", "Enter a valid 9-digit tax number.");
            en.put("texts.mva10.payments.topup.mbway.title", "MB WAY");
            en.put("texts.mva10.payments.topup.mbway.msisdn", "Top-up of {{number}}");
            en.put("texts.mva10.payments.topup.mbway.amount", "Amount");
            en.put("texts.mva10.payments.topup.mbway.insert.number", "Your MB WAY number");
            en.put("texts.mva10.payments.topup.atm.title", "MB reference");
            en.put("texts.mva10.payments.topup.atm.targetmsisdn", "Top-up of {{number}}");
            en.put("texts.mva10.payments.topup.atm.entity", "Entity");
            en.put("texts.mva10.payments.topup.atm.reference", "Reference");
            en.put("texts.mva10.payments.topup.atm.amount", "Amount");
            en.put("texts.mva10.payments.topup.atm.expiration.disclaimer", "Pay it at an ATM or in your bank's app soon: the reference expires.");
            en.put("texts.mva10.payments.topup.atm.sms.number.title", "Send the reference by SMS to");
            en.put("texts.mva10.payments.topup.mbphone.title", "MB Phone");
            en.put("texts.mva10.payments.topup.mbphone.targetmsisdn", "Top-up of {{number}}");
            en.put("texts.mva10.payments.topup.mbphone.amount", "Amount");
            en.put("texts.mva10.payments.topup.mbphone.insert.number", "MB Phone number that pays");
            en.put("texts.mva10.payments.topup.mbphone.otp.insert", "Enter the code sent to {{number}}");
            en.put("texts.mva10.payments.topup.mbphone.otp.invalid", "Enter the 4-digit code.");
            en.put("texts.mva10.payments.topup.mbphone.pin.insert", "Enter your MB Phone PIN");
            en.put("texts.mva10.payments.topup.mbphone.pin.invalid", "Enter your 4-digit PIN.");
            en.put("texts.mva10.payments.topup.adyensdk.result.error.title", "Top-up not made");
            en.put("texts.mva10.payments.topup.adyensdk.result.error.message", "The card payment could not be completed. Try again or choose another method.");
            en.put("texts.mva10.payments.topup.back", "Back");
            // the results the payment services give the top-up and the bill payment (card, PayPal, MB WAY, MB reference by SMS, MB Phone)
            en.put("texts.mva10.payments.topup.result.success.title", "Top-up done");
            en.put("texts.mva10.payments.topup.result.success", "The credit was added to the number.");
            en.put("texts.mva10.payments.paybill.result.success.title", "Bill paid");
            en.put("texts.mva10.payments.paybill.result.success", "Your payment was received.");
            en.put("texts.mva10.payments.topup.result.error.title", "Payment not made");
            en.put("texts.mva10.payments.topup.result.error", "The payment was refused and nothing was charged.");
            en.put("texts.mva10.payments.topup.mbway.result.pending.title", "Confirm in MB WAY");
            en.put("texts.mva10.payments.topup.mbway.result.pending", "Accept the payment in your MB WAY app to complete it.");
            en.put("texts.mva10.payments.mbreference.sms.result.success.title", "Reference sent");
            en.put("texts.mva10.payments.mbreference.sms.result.success", "The MB reference was sent by SMS.");
            en.put("texts.mva10.payments.topup.mbphone.otp.result.error.title", "Wrong code");
            en.put("texts.mva10.payments.topup.mbphone.otp.result.error", "The code is not the one sent to the MB Phone number. Nothing was charged.");
            en.put("texts.mva10.payments.mbphone.pin.result.error.title", "Wrong PIN");
            en.put("texts.mva10.payments.mbphone.pin.result.error", "The PIN is not this MB Phone's. Nothing was charged.");
            en.put("texts.mva10.payments.mbphone.pin.result.retry", "Try again");
            // the bill payment's MB WAY, MB reference and MB Phone steps (sponsor's number, code, PIN) and its card's refusal
            en.put("texts.mva10.payments.paybill.invalid.number", "Enter a valid mobile number.");
            en.put("texts.mva10.payments.paybill.mbway.title", "MB WAY");
            en.put("texts.mva10.payments.paybill.mbway.amount", "Amount to pay");
            en.put("texts.mva10.payments.paybill.mbway.insert.number", "Your MB WAY number");
            en.put("texts.mva10.payments.paybill.atm.title", "MB reference");
            en.put("texts.mva10.payments.paybill.atm.entity", "Entity");
            en.put("texts.mva10.payments.paybill.atm.reference", "Reference");
            en.put("texts.mva10.payments.paybill.atm.amount", "Amount to pay");
            en.put("texts.mva10.payments.paybill.atm.expiration.disclaimer", "Pay it at an ATM or in your bank's app soon: the reference expires.");
            en.put("texts.mva10.payments.paybill.atm.sms.number.title", "Send the reference by SMS to");
            en.put("texts.mva10.payments.paybill.mbphone.title", "MB Phone");
            en.put("texts.mva10.payments.paybill.mbphone.amount", "Amount to pay");
            en.put("texts.mva10.payments.paybill.mbphone.insert.number", "MB Phone number that pays");
            en.put("texts.mva10.payments.paybill.mbphone.otp.insert", "Enter the code sent to {{number}}");
            en.put("texts.mva10.payments.paybill.mbphone.otp.invalid", "Enter the 4-digit code.");
            en.put("texts.mva10.payments.paybill.mbphone.pin.insert", "Enter your MB Phone PIN");
            en.put("texts.mva10.payments.paybill.mbphone.pin.invalid", "Enter your 4-digit PIN.");
            en.put("texts.mva10.payments.paybill.adyensdk.result.error.title", "Bill not paid");
            en.put("texts.mva10.payments.paybill.adyensdk.result.error.message", "The card payment could not be completed. Try again or choose another method.");
            en.put("texts.mva10.payments.paybill.back", "Back");
            // the automatic top-ups: the day of the week or month, the form's errors, the list's states, suspend and resume, the results
            en.put("texts.mva10.payments.automatic.topup.frequency.weekly.day.title", "Day of the week");
            en.put("texts.mva10.payments.automatic.topup.frequency.weekly.day.disclaimer", "The number is topped up every week on this day.");
            en.put("texts.mva10.payments.automatic.topup.frequency.monthly.day.title", "Day of the month");
            en.put("texts.mva10.payments.automatic.topup.frequency.monthly.day.disclaimer", "The number is topped up every month on this day.");
            en.put("texts.mva10.weekday.short.monday", "Mon");
            en.put("texts.mva10.weekday.short.tuesday", "Tue");
            en.put("texts.mva10.weekday.short.wednesday", "Wed");
            en.put("texts.mva10.weekday.short.thursday", "Thu");
            en.put("texts.mva10.weekday.short.friday", "Fri");
            en.put("texts.mva10.weekday.short.saturday", "Sat");
            en.put("texts.mva10.weekday.short.sunday", "Sun");
            en.put("texts.mva10.payments.automatic.topup.number.not.eligible", "Only numbers of our network can be topped up.");
            en.put("texts.mva10.payments.automatic.topup.invalid.amount", "Enter an amount from {{minValue}} to {{maxValue}}.");
            en.put("texts.mva10.payments.automatic.topup.invalid.nif", "Enter a valid 9-digit tax number.");
            en.put("texts.mva10.payments.automatic.topup.list.filter.all", "All");
            en.put("texts.mva10.payments.automatic.topup.list.state.active.title", "Active");
            en.put("texts.mva10.payments.automatic.topup.list.state.active.description", "Tops up as planned");
            en.put("texts.mva10.payments.automatic.topup.list.state.suspended.title", "Suspended");
            en.put("texts.mva10.payments.automatic.topup.list.state.suspended.description", "No top-ups until you turn it on again");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.title", "Automatic top-up");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.subtitle.suspend", "Suspend this automatic top-up?");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.description.suspend", "The number is not topped up until you turn it on again.");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.subtitle.activate", "Turn this automatic top-up on again?");
            en.put("texts.mva10.payments.automatic.topup.list.switchdisclaimer.description.activate", "The number is topped up again as planned.");
            en.put("texts.mva10.payments.automatic.topup.create.result.success.title", "Automatic top-up created");
            en.put("texts.mva10.payments.automatic.topup.create.result.success", "The number is topped up with your card as planned.");
            en.put("texts.mva10.payments.automatic.topup.edit.result.success.title", "Automatic top-up changed");
            en.put("texts.mva10.payments.automatic.topup.edit.result.success", "Your changes were saved.");
            // the recurring top-ups: the form's errors, the list's rows, the removal and the results
            en.put("texts.mva10.payments.recurring.topup.number.not.eligible", "Only numbers of our network can be topped up.");
            en.put("texts.mva10.payments.recurring.topup.invalid.amount", "Enter an amount from {{minValue}} to {{maxValue}}.");
            en.put("texts.mva10.payments.recurring.topup.list.item.msisdn", "Number: ");
            en.put("texts.mva10.payments.recurring.topup.list.item.amount", "Amount: ");
            en.put("texts.mva10.payments.recurring.topup.delete.description", "Stop topping up {{number}} with {{eur}} every month?");
            en.put("texts.mva10.payments.recurring.topup.create.result.success.title", "Recurring top-up created");
            en.put("texts.mva10.payments.recurring.topup.create.result.success", "The number is topped up every month.");
            en.put("texts.mva10.payments.recurring.topup.update.result.success.title", "Recurring top-up changed");
            en.put("texts.mva10.payments.recurring.topup.update.result.success", "Your changes were saved.");
            en.put("texts.mva10.payments.recurring.topup.delete.result.success.title", "Recurring top-up removed");
            en.put("texts.mva10.payments.recurring.topup.delete.result.success", "The number is no longer topped up every month.");
            en.put("texts.mva10.payments.recurring.topup.ineligible.title", "No recurring top-ups");
            en.put("texts.mva10.payments.recurring.topup.ineligible", "Recurring top-ups are charged on a postpaid account's bill.");
            // the stored cards: a card's removal, no cards left, a card saved or refused
            en.put("texts.mva10.storedcards.remove.confirmation.title", "Remove this card?");
            en.put("texts.mva10.storedcards.remove.confirmation.description", "The card ending in {{creditCardLastDigits}} will no longer be stored.");
            en.put("texts.mva10.storedcards.remove.alert.title", "This card pays an automatic top-up");
            en.put("texts.mva10.storedcards.remove.alert.description", "Give the automatic top-up another card first.");
            en.put("texts.mva10.storedcards.remove.alert.confirmbutton", "Go to automatic top-ups");
            en.put("texts.mva10.memorizecreditcard.home.nocards", "You have no stored cards.");
            en.put("texts.mva10.memorizecreditcard.result.success", "Your card was saved.");
            en.put("texts.mva10.payments.automatic.topup.card.adyensdk.result.error.title", "Card not saved");
            en.put("texts.mva10.payments.automatic.topup.adyensdk.result.error.message", "The card could not be saved. Try again or use another card.");
            // the automatic top-up cards page's create button once a top-up exists, and the title of a card's removal refused
            en.put("texts.mva10.payments.automatic.topup.list.create", "Create an automatic top-up");
            en.put("texts.creditcardmanagement.result.error.title", "The card could not be removed");
            // the automatic bill payment by card: its result, its edit and its deactivation
            en.put("texts.mva10.billing.automatic.payments.creditcard.result.success", "Your bills are now paid by card");
            en.put("texts.mva10.billing.automatic.payments.creditcard.result.bankcard", "Card");
            en.put("texts.mva10.billing.automatic.payments.creditcard.result.expirationdate", "Valid until");
            en.put("texts.mva10.billing.automatic.payments.creditcard.result.maxamount", "Maximum amount");
            en.put("texts.mva10.billing.automatic.payments.creditcard.detail.notdefined", "No limit");
            en.put("texts.mva10.billing.automatic.payments.creditcard.edit.title", "Change automatic payment");
            en.put("texts.mva10.billing.automatic.payments.creditcard.disable.title", "Deactivate automatic payment?");
            en.put("texts.mva10.billing.automatic.payments.creditcard.disable.subtitle", "Your bills will no longer be paid by this card.");
            // the direct debit: the form's other IBAN and BIC errors, the change's warning and the cancellation
            en.put("texts.mva10.billing.settings.directdebit.input.iban.invalid.empty", "Enter the IBAN.");
            en.put("texts.mva10.billing.settings.directdebit.input.iban.invalid.shouldbenational", "Enter a Portuguese IBAN, or choose International IBAN.");
            en.put("texts.mva10.billing.settings.directdebit.input.iban.invalid.shouldbeinternational", "For a Portuguese IBAN, choose National IBAN.");
            en.put("texts.mva10.billing.settings.directdebit.input.bicswift.invalid", "Enter the bank's BIC/SWIFT code.");
            en.put("texts.mva10.billing.settings.directdebit.edit.confirm.warning", "Once you confirm, your next bills are charged with these details.");
            en.put("texts.mva10.billing.settings.directdebit.disable.title", "Cancel the direct debit?");
            en.put("texts.mva10.billing.settings.directdebit.disable.subtitle", "Your bills will no longer be paid from this account.");
            // the offers home, its plans and connected devices sections, and my plan's promotions tab
            en.put("texts.screen.offers.subtitle", "Browse our offers");
            en.put("texts.screen.offers.tariff.availableItems", "Plans you can choose");
            en.put("texts.screen.offers.tariff.currentplan", "Your current plan: {{plan}}");
            en.put("texts.screen.offers.iots.activeItems", "Your connected devices");
            en.put("texts.screen.offers.iots.availableItems", "Connected devices you can add");
            en.put("texts.screen.offers.promotions.new.campaigns", "New for you");
            en.put("texts.screen.offers.promotions.other.campaigns", "Other offers for you");
            en.put("texts.screen.offers.promotions.activeItems", "Your active promotions");
            // a connected-device offer's detail: its subscribe or cancel button, and the result of either
            en.put("texts.iotoffers.subscribe", "Subscribe");
            en.put("texts.iotoffers.unsubscribe", "Cancel the offer");
            // its button by activation route, and the ring-back tone's confirmation
            en.put("texts.iotoffers.subscribe.callme", "Call me");
            en.put("texts.iotoffers.subscribe.byside", "Ask for a call");
            en.put("texts.iotoffers.subscribe.ivr", "Free call:");
            en.put("texts.iotoffers.subscribe.url", "See the offer");
            en.put("texts.iotoffers.subscribe.vdfmobilesite", "Subscribe on our site");
            en.put("texts.iotoffers.subscribe.deeplink", "Add data");
            en.put("texts.iotoffers.subscribe.ringding", "Get this tone");
            en.put("texts.ringding.confirmation.dialog.title", "Ring-back tone");
            en.put("texts.ringding.confirmation.dialog.message", "Callers hear this tone until you answer. It is charged to your balance.");
            en.put("texts.success.title", "Done");
            en.put("texts.iotoffers.subscribesuccess", "Your offer is now active.");
            en.put("texts.iotoffers.disablesuccess", "Your offer was cancelled.");
            en.put("texts.error.title", "Something went wrong");
            en.put("texts.exception.iotoffers.insufficientbalance", "Your balance is too low for this offer. Top up and try again.");
            // a product detail's button for a member-get-member campaign and for a plan
            en.put("texts.membergetmember.form", "Invite a friend");
            en.put("texts.tariff.changeplan", "Change plan");
            // an add-on's detail: its subscribe button, its checkout's (or pending payment's) price and the result
            en.put("texts.addons.subscribe", "Subscribe");
            en.put("texts.screen.subscribe.addon.price", "The price of this add-on");
            en.put("texts.addons.subscribesuccess", "Your add-on is now active.");
            en.put("texts.addons.unsubscribe", "Cancel the add-on");
            en.put("texts.addons.disablesuccess", "Your add-on was cancelled.");
            // a special offer's detail: its subscribe or cancel button, and the result of either
            en.put("texts.specialoffers.subscribe", "Subscribe");
            en.put("texts.specialoffers.unsubscribe", "Cancel the offer");
            en.put("texts.specialoffers.subscribesuccess", "Your special offer is now active.");
            en.put("texts.specialoffers.disablesuccess", "Your special offer was cancelled.");
            en.put("texts.exception.specialoffers.insufficientbalance", "Your balance is too low for this offer. Top up and try again.");
            // the conflict overlay of an offer that can't be active with one the user has: its title, blocks and buttons
            en.put("texts.screen.appdata.incompatible.title", "Offers that don't go together");
            en.put("texts.screen.appdata.incompatible.addons", "This offer can't be active with one you already have. To add it, that one is removed.");
            en.put("texts.screen.appdata.incompatible.addons.to.add", "To add");
            en.put("texts.screen.appdata.incompatible.addons.to.remove", "To remove");
            en.put("texts.screen.appdata.incompatible.addons.swap", "Swap offers");
            en.put("texts.screen.appdata.incompatible.addons.refuse", "Keep my offer");
            // the change of plan's overlay: the new and the current plan, the checkout's title (also its result's and
            // pending screen's), and the change's result
            en.put("texts.screen.changetariff.newtariff", "New plan");
            en.put("texts.screen.changetariff.oldtariff", "Current plan");
            en.put("texts.screen.changetariff.checkout", "Your new plan");
            en.put("texts.changetariff.result.success.title", "Your plan was changed");
            en.put("texts.changetariff.result.error.title", "Your plan could not be changed");
            // an add-on or offer refused without a result of its own (the request's generic error result)
            en.put("texts.manageproduct.result.error.title", "The product could not be activated");
            // the swap to the youth plan: its form's boxes and errors, the ID card's photo, the age refusal and the result
            en.put("texts.mva10.screen.swap.yorn.form.first.checkbox.text", "I confirm that these details are mine and correct.");
            en.put("texts.mva10.screen.swap.yorn.form.second.checkbox.text", "I accept the youth plan's <a href=\"fisdownload\">terms and conditions</a>.");
            en.put("texts.form.swap.yorn.from.required.field", "This field is required.");
            en.put("texts.form.swap.yorn.from.invalid.nationalidcard", "Enter a valid ID card number and check digits.");
            en.put("texts.form.swap.yorn.from.onephoto.nationalcard.description", "Add one photo of the front of your ID card.");
            en.put("texts.form.swap.yorn.from.photo.nationalcard.front", "Front of the ID card");
            en.put("texts.screen.swap.yorn.error.age", "You are over the age limit for the youth plan.");
            en.put("texts.screen.swap.yorn.success.title", "You are now on the youth plan.");
            // the member invite's results, sent or refused
            en.put("texts.screen.membergetmember.invite.result.success.title", "Invite sent");
            en.put("texts.mgminvite.result.error.title", "The invite could not be sent");
            // the title of a discovery card's detail (the dashboard's See more)
            en.put("texts.notifications.slider.title", "For you");
            // the youth brand's code texted
            en.put("text.screen.homepage.yorn.advantages.partnership.send.sms.success", "Your code was sent by SMS.");
            // a legacy campaign's options (and the sign of its, or an offer's, options group when none is picked) and its answer's result
            en.put("texts.nbacampaigns.option.accepted", "Yes, I want it");
            en.put("texts.nbacampaigns.option.declined", "No, thanks");
            en.put("texts.notificationscenter.nba.detail.radiobuttons.error", "Choose an option");
            en.put("texts.status.nbadetails.success.title", "Thank you");
            en.put("texts.status.nbadetails.success.message", "We got your answer.");
            // a counter used up (locked)
            en.put("texts.mva10.dashboard.counter.locked.extralimits", "Used up. Tap to see your options.");
            en.put("texts.mva10.myplan.usage.counter.locked.extralimits", "Used up. Tap to see your options.");
            // the loyalty club's points card
            en.put("texts.mva10.clube.viva.card.points", "points");
            // the club's dialog for a prepaid member it hasn't identified
            en.put("texts.mva10.clube.viva.unidentified.title", "Tell us who you are");
            en.put("texts.mva10.clube.viva.unidentified.label", "Add your personal data to earn and spend points.");
            en.put("texts.mva10.clube.viva.unidentified.button", "Add my data");
            // the network measurement's permissions disclaimer (and its background location step)
            en.put("texts.mva10.disclaimer.permissions.android.title", "Allow permissions");
            en.put("texts.mva10.netperform.permissions.android.subtitle", "To measure your network, the app needs your location and phone permissions.");
            en.put("texts.mva10.disclaimer.permissions.android.subtitle.backgroundlocation", "To measure your network while the app is closed, allow location all the time.");
            // the value-added services' status card, allowed or blocked, and the SOS pay and security settings titles
            en.put("texts.mva10.sva.resume.title", "Value-added services");
            en.put("texts.mva10.sva.noteligble.title", "Value-added services");
            en.put("texts.mva10.sva.resume.bar.card.service.title", "Number");
            en.put("texts.mva10.sva.resume.bar.card.status.title", "Value-added services");
            en.put("texts.mva10.sva.resume.bar.card.status.value", "Allowed");
            en.put("texts.mva10.sva.resume.bar.card.lastchangedate", "Last changed");
            en.put("texts.mva10.sva.resume.bar.card.disclaimer", "Block them to stop paid messages and calls to premium numbers on this number.");
            en.put("texts.mva10.sva.resume.unbar.card.service.title", "Number");
            en.put("texts.mva10.sva.resume.unbar.card.status.title", "Value-added services");
            en.put("texts.mva10.sva.resume.unbar.card.status.value", "Blocked");
            en.put("texts.mva10.sva.resume.unbar.card.lastchangedate", "Last changed");
            en.put("texts.mva10.sva.resume.unbar.card.disclaimer", "Allow them again to use paid messages and calls to premium numbers on this number.");
            en.put("texts.services.sospay", "SOS pay");
            en.put("texts.mva10.security.settings.title", "Security settings");
            // the value-added services' block and allow buttons, their confirmation screens and the block's alert
            en.put("texts.mva10.sva.resume.bar.button.confirm", "Block value-added services");
            en.put("texts.mva10.sva.resume.unbar.button.confirm", "Allow value-added services");
            en.put("texts.mva10.sva.confirmation.title", "Confirm the change");
            en.put("texts.mva10.sva.confirmation.bar.card.service.title", "Number");
            en.put("texts.mva10.sva.confirmation.bar.card.status.title", "Value-added services");
            en.put("texts.mva10.sva.confirmation.bar.card.status.value", "Blocked");
            en.put("texts.mva10.sva.confirmation.bar.card.nif.title", "Tax number (NIF)");
            en.put("texts.mva10.sva.confirmation.bar.card.account.title", "Account");
            en.put("texts.mva10.sva.confirmation.bar.card.disclaimer", "Paid messages and calls to premium numbers will be blocked on this number.");
            en.put("texts.mva10.sva.confirmation.bar.warning", "You can allow them again at any time.");
            en.put("texts.mva10.sva.confirmation.bar.button.confirm", "Block");
            en.put("texts.mva10.sva.confirmation.bar.button.goback", "Go back");
            en.put("texts.mva10.sva.confirmation.alert.title", "Block value-added services?");
            en.put("texts.mva10.sva.confirmation.alert.description", "You won't be able to pay for services, donations or premium calls with this number's balance or bill.");
            en.put("texts.mva10.sva.confirmation.alert.button.confirm", "Block them");
            en.put("texts.mva10.sva.confirmation.alert.button.moreinfo", "More information");
            en.put("texts.mva10.sva.confirmation.unbar.card.service.title", "Number");
            en.put("texts.mva10.sva.confirmation.unbar.card.status.title", "Value-added services");
            en.put("texts.mva10.sva.confirmation.unbar.card.status.value", "Allowed");
            en.put("texts.mva10.sva.confirmation.unbar.card.nif.title", "Tax number (NIF)");
            en.put("texts.mva10.sva.confirmation.unbar.card.account.title", "Account");
            en.put("texts.mva10.sva.confirmation.unbar.card.disclaimer", "Paid messages and calls to premium numbers will be allowed again on this number.");
            en.put("texts.mva10.sva.confirmation.unbar.warning", "You can block them again at any time.");
            en.put("texts.mva10.sva.confirmation.unbar.button.confirm", "Allow");
            en.put("texts.mva10.sva.confirmation.unbar.button.goback", "Go back");
            // the SOS pay call's confirmation
            en.put("texts.services.sospaycall.confirmation", "We'll call this number to ask them to top up your balance. Continue?");
            // the SOS pay SMS's confirmation and its results (the title and Back to home are the call's too)
            en.put("texts.services.sospaysms.confirmation", "We'll text this number your message asking them to top up your balance. Continue?");
            en.put("texts.services.sospaysms.requestok", "Your message was sent. Your balance goes up once they pay.");
            en.put("texts.services.sospaysms.requestfailed", "Your message couldn't be sent.");
            en.put("texts.services.sospaycall.requestok", "We called this number to ask them to top up your balance.");
            en.put("texts.status.success.services.pay.title", "Request sent");
            en.put("texts.main.home", "Back to home");
            // the warning of a page link that lacks what its screen needs
            en.put("texts.link.operation.invalid", "This link can't be opened: it lacks some of its details.");
            // SOS call me's confirmation and its results (A# is the subscriber's number, B# the one asked to call)
            en.put("texts.services.sostoking.confirmation", "We'll text this number asking them to call you. Continue?");
            en.put("texts.services.sostoking.requestok", "We asked this number to call you.");
            en.put("texts.services.sostoking.requestfailed", "Your request couldn't be sent.");
            en.put("texts.error.exception.sostoking.invaliddestination", "A# can't ask B# to call: choose another mobile number.");
            // the 5G offer's no-equipment overlay and the thirty-years campaign's terms sheet
            en.put("texts.mva10.offer5g.no.equipment.title", "Your phone doesn't support 5G");
            en.put("texts.mva10.offer5g.no.equipment.description", "To use 5G you need a phone that supports it.");
            en.put("texts.mva10.offer5g.no.equipment.mainbutton", "See our offers");
            en.put("texts.mva10.campaign.30.years.title", "30 years with you");
            en.put("texts.mva10.campaign.30.years.checkbox.caption", "I have read and accept the terms");
            en.put("texts.mva10.campaign.30.years.accept.button", "Accept");
            en.put("texts.mva10.campaign.30.years.reject.button", "Not now");
            // the campaign's (CAMPAIGN_ID) terms sheet
            en.put("texts.mva10.campaign.title", "Campaign terms");
            en.put("texts.mva10.campaign.checkbox.caption", "I have read and accept the terms");
            en.put("texts.mva10.campaign.accept.button", "Accept");
            en.put("texts.mva10.campaign.reject.button", "Not now");
            // the automatic bill payment's methods and the coverage check's search, call-back and return controls
            en.put("texts.mva10.billing.automatic.payment.create.method.directdebit", "Direct debit");
            en.put("texts.mva10.billing.automatic.payment.create.method.creditcard", "Credit card");
            en.put("eligibility.advanced.search.title", "Search by address");
            en.put("eligibility.advanced.search.manual.search.button", "Enter the address yourself");
            en.put("eligibility.advanced.search.callme.back.header", "We'll call you back");
            en.put("texts.inapp.status.returnto.eligibility", "Back to the coverage check");
            en.put("texts.status.returnto.home", "Back to home");
            // the fixed services landing (its title, four info blocks and call-me button), the call-me confirmation and its result screen
            en.put("texts.screen.offers.fixedservice.title", "TV, internet and phone");
            en.put("texts.fixedservices.commercial_info_title1", "Fibre internet");
            en.put("texts.fixedservices.commercial_info_text1", "Fast internet for the whole home, with Wi-Fi in every room.");
            en.put("texts.fixedservices.commercial_info_title2", "TV");
            en.put("texts.fixedservices.commercial_info_text2", "Over 100 channels, with recordings and replay.");
            en.put("texts.fixedservices.commercial_info_title3", "Home phone");
            en.put("texts.fixedservices.commercial_info_text3", "Calls to national landlines included.");
            en.put("texts.fixedservices.commercial_info_title4", "One bill");
            en.put("texts.fixedservices.commercial_info_text4", "Your home services and your mobile on the same bill.");
            // the same landing with a fibre service: the services it lists, and another address's coverage check and offers
            en.put("texts.fixedservices.bundle_title", "Your home services");
            en.put("texts.fixedservices.bundle_description", "TV, internet and phone at your home. Choose a service to manage it.");
            en.put("texts.fixedservices.my.id", "Service");
            en.put("texts.fixedservices.additional_address", "Another address");
            en.put("texts.fixedservices.check_coverage", "Check coverage");
            en.put("texts.fixedservices.commercial_info", "TV, internet and phone offers");
            en.put("texts.screen.offers.fixedservice.subscribe.callme", "Call me");
            en.put("texts.screen.offers.fixedservice.subscribe.url", "Subscribe");
            en.put("eligibility.advanced.search.e2e", "See offers");
            en.put("texts.callme.confirmation.dialog.title", "We'll call you");
            en.put("texts.callme.confirmation.dialog.message", "We'll call you to tell you about our offers. Shall we call you?");
            // the call's confirmation of a next-best-action offer's option (%@: the number)
            en.put("texts.warning.title", "Warning");
            en.put("texts.call.verification", "Do you want to call %@?");
            en.put("texts.screen.offersandextras.callme.result.title", "Call me");
            // the plan details' sticky action, by the user group's display profile, and the flex page's title
            en.put("texts.screen.offersandextras.find.other.tariffs", "Find other plans");
            en.put("texts.screen.offersandextras.callme.other.tariffs", "Call me about other plans");
            en.put("texts.screen.mytariff.myyoucombination", "Build your combination");
            en.put("texts.webviews.tariffs.flex", "Your combination");
            en.put("texts.screen.offersandextras.callme.success.header", "Thank you");
            en.put("texts.screen.offersandextras.callme.success.message", "We'll call you soon.");
            en.put("texts.screen.offersandextras.callme.success.home.button", "Back to home");
            en.put("texts.screen.offersandextras.callme.success.back.button", "Go back");
            // the coverage check's result (#buttonText and #contactToCall: the call-me button's words and the user's number), its call-back message and its map search
            en.put("texts.eligibility.level.title.ftth", "Fibre reaches your address");
            en.put("texts.eligibility.level.ftth", "You can have fibre internet, TV and phone at home.");
            en.put("eligibility.advanced.search.callme.context", " Tap #buttonText and we'll call you on #contactToCall.");
            en.put("eligibility.advanced.search.callme", "Call me");
            en.put("texts.eligibility.level.title.noteligibile", "Fibre doesn't reach this address yet");
            en.put("texts.eligibility.level.noteligibile", "For now we can't offer our home services at this address.");
            en.put("texts.status.eligibility.callmeback.success.message", "We'll call you soon about the offers for this address.");
            en.put("eligibility.advanced.search.map.geocode.failed", "We couldn't find an address at this place. Enter your postal code.");
            // the change of address: its title, fields, other-door row and result; its message on a mobile service
            en.put("texts.mva10.changeaddress.eligibility.home.title", "Change of address");
            en.put("texts.mva10.changeaddress.eligibility.input.postalcode", "Postal code");
            en.put("texts.mva10.changeaddress.eligibility.input.streetdesc", "Street");
            en.put("texts.mva10.changeaddress.eligibility.door.entry.otherdoor", "Another door");
            en.put("texts.mva10.changeaddress.eligibility.result.ftth", "Fibre reaches your new address: we'll move your services there.");
            en.put("texts.mva10.changeaddress.eligibility.result.noteligible", "Fibre doesn't reach this address, so your services can't move there.");
            en.put("texts.mva10.changeaddress.no.access.message", "The change of address is for home services. Switch to your home service to use it.");
            // the fixed service's home: its title, bundles' rows and their entries, the fault card, the contact sheet and its result
            en.put("texts.mva10.fixedservice.homescreen.title", "Your home service");
            en.put("texts.mva10.fixedservice.homescreen.bundles.tv.title", "Television");
            en.put("texts.mva10.fixedservice.homescreen.bundles.net.title", "Internet");
            en.put("texts.mva10.fixedservice.homescreen.bundles.voice.title", "Home phone");
            en.put("texts.mva10.fixedservice.homescreen.bundles.tv.equipments.manual", "TV box manual");
            en.put("texts.mva10.fixedservice.homescreen.bundles.net.equipments.manual", "Router manual");
            en.put("texts.mva10.fixedservice.homescreen.bundles.voice.equipments.manual", "Phone manual");
            en.put("texts.mva10.fixedservice.homescreen.bundles.button.troubleshootingresolution", "Solve a problem");
            // a faulty equipment's row (by its diagnosis code) and its Troubleshoot: the guides' steps, the cut-off line's message (for an unpaid bill with its Pay bill)
            en.put("texts.error.fixed.service.diagnosis.code.ONT_LOS", "The fibre signal doesn't reach your router.");
            en.put("texts.error.fixed.service.diagnosis.code.CPE_DOWN", "Your router doesn't answer.");
            en.put("texts.error.fixed.service.diagnosis.code.BOX_NO_SIGNAL", "Your TV box has no signal.");
            en.put("texts.error.fixed.service.diagnosis.code.VOIP_DOWN", "Your home phone has no line.");
            en.put("texts.mva10.fixedservice.homescreen.bundles.button.troubleshooting", "Troubleshoot");
            en.put("fixed.troubleshooting.messages.restart.ont", "Turn off the fibre terminal next to the router, wait 30 seconds and turn it on again.");
            en.put("texts.error.fixed.alarm.action.box_restart", "Restart the TV box.");
            en.put("texts.error.fixed.alarm.action.phone_line", "Check that the phone's cable is plugged into the router.");
            en.put("fixed.troubleshooting.messages.error.hl.title", "Your line is cut off");
            en.put("fixed.troubleshooting.messages.error.hl", "Your line was cut off. Call us to find out why and to have it back.");
            en.put("fixed.troubleshooting.messages.error.hl.np.title", "Your service is suspended");
            en.put("fixed.troubleshooting.messages.error.hl.np", "Your service was suspended for an unpaid bill. Pay it to have the service back.");
            en.put("fixed.troubleshooting.buttons.paybill", "Pay bill");
            en.put("texts.screen.myproductsandservices.fixed.equipments.wifisettings.title", "Wi-Fi settings");
            en.put("texts.screen.occurrences.commonmalfunction.create.card.description", "There is a fault in your area that may affect your service. Our technicians are on it.");
            en.put("texts.screen.occurrences.commonmalfunction.create.card.button.confirm", "Keep me posted");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.contact.title", "Your contact");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.contact.description", "We'll tell you on this number when the fault is fixed.");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.contact.button.confirm", "Confirm");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.success.title", "Thank you");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.success.description", "We'll tell you when the fault is fixed.");
            en.put("texts.screen.occurrences.commonmalfunction.create.overlay.success.subdescription", "You don't need to do anything else.");
            en.put("texts.screen.occurrences.commonmalfunction.details.state.card.title", "Fault in your area");
            en.put("texts.screen.occurrences.commonmalfunction.details.state.card.description", "Our technicians are repairing a fault that affects the services at your address.");
            en.put("texts.screen.occurrences.commonmalfunction.details.state.card.progress.title", "Repair in progress");
            en.put("texts.screen.occurrences.history.state.card.title", "Service request");
            en.put("texts.screen.occurrences.history.state.card.occurrenceid", "Request no. {{occurrence_id}}");
            en.put("texts.screen.occurrences.history.state.card.date", "Opened on {{occurrence_date}}");
            en.put("texts.screen.occurrences.history.state.card.progress.title", "Status");
            // the title of the manuals' page that the equipment's rows and the troubleshooting open
            en.put("texts.webviews.troubleshooting.manuals", "Manuals");
            // the troubleshooting guide's steps, and the technical help that its The problem remains opens
            en.put("fixed.troubleshooting.messages.restart.router", "Turn the router off, wait 30 seconds and turn it on again.");
            en.put("fixed.troubleshooting.messages.check.router.led", "Check that the router's lights are on and none is red.");
            en.put("fixed.troubleshooting.messages.error.tv", "Check that the TV box is on and its cable is plugged into the TV.");
            en.put("fixed.troubleshooting.messages.tv.restart.router", "Turn the router and the TV box off, wait 30 seconds and turn them on again.");
            en.put("fixed.troubleshooting.pagetitle", "Technical help");
            en.put("texts.callsupport.technical.consumer.title", "Talk to a technician");
            en.put("texts.callsupport.technical.consumer.mobiledatamessage", "We'll help you solve the problem over the phone.");
            en.put("texts.callsupport.technical.consumer.button", "Call a technician");
            // the Wi-Fi settings: title, tabs, the network card ({{frequency1}} and {{frequency2}}: its bands) and the edit sheet
            en.put("texts.mva10.wifisettings.screen.title", "Wi-Fi settings");
            en.put("texts.mva10.wifisettings.tab.wifi.title", "Wi-Fi");
            en.put("texts.mva10.wifisettings.tab.guest.title", "Guest Wi-Fi");
            en.put("texts.mva10.wifisettings.pilltab.together.title", "{{frequency1}} and {{frequency2}}");
            en.put("texts.mva10.wifisettings.card.description", "Your network's name and password.");
            en.put("texts.mva10.wifisettings.card.input.name.title", "Network name");
            en.put("texts.mva10.wifisettings.card.input.password.title", "Password");
            en.put("texts.mva10.wifisettings.card.button.editnetwork", "Edit network");
            en.put("texts.mva10.wifisettings.editnetwork.password.error.message", "The password needs at least 8 characters.");
            en.put("texts.mva10.wifisettings.editnetwork.button.confirm", "Save");
            en.put("texts.mva10.wifisettings.editnetwork.button.cancel", "Cancel");
            // the form errors of the recurring and automatic top-ups' number, the invoice e-mail forms, the portfolio edit's photo
            // and the coverage check's search; the automatic top-up's add-card row; the Wi-Fi settings' share button and
            // password strength; the titles of the network usage and SOS call-me screens; the hotline warning's no-access text
            en.put("texts.mva10.payments.recurring.topup.invalid.number", "Enter a valid mobile number.");
            en.put("texts.mva10.payments.automatic.topup.invalid.number", "Enter a valid mobile number.");
            en.put("texts.mva10.billing.settings.invoice.email.update.not.matching", "The two e-mail addresses don't match.");
            en.put("texts.mva10.billing.settings.invoice.update.invalid.email", "Enter a valid e-mail address.");
            en.put("texts.screen.portfolio.edit.photo.invalid.format", "Choose a photo in JPG or PNG format.");
            en.put("texts.screen.eligibility.search.feedback.no.phone.number", "Enter your 9-digit phone number.");
            en.put("texts.screen.eligibility.search.feedback.no.cp4", "Enter the first 4 digits of the postal code.");
            en.put("texts.screen.eligibility.search.feedback.no.cp3.or.address", "Enter the last 3 digits of the postal code, or the address.");
            en.put("texts.mva10.payments.automatic.topup.cards.add", "Add a card");
            en.put("texts.mva10.wifisettings.card.button.sharenetwork", "Share network");
            en.put("texts.mva10.wifisettings.editnetwork.password.strength.weak", "Weak password");
            en.put("texts.mva10.wifisettings.editnetwork.password.strength.medium", "Medium password");
            en.put("texts.mva10.wifisettings.editnetwork.password.strength.strong", "Strong password");
            en.put("texts.mva10.netperform.usage.title", "Data usage");
            en.put("texts.services.sostoking", "SOS call me");
            en.put("texts.mva10.hotline.warning.no.access.description", "Your service is blocked. Contact us to find out how to unblock it.");
            // my plan's top-ups cards
            en.put("texts.mva10.myplan.topups.topup.card.title", "Top up");
            en.put("texts.mva10.myplan.topups.topup.card.description", "Add credit to a number now");
            en.put("texts.mva10.myplan.topups.topup.card.button", "Top up now");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.title", "Automatic top-ups");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.description.general", "Top up on set days or when the balance is low");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.description.empty", "Your automatic top-ups");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.create.button", "Create");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.list.button", "See the list");
            en.put("texts.mva10.myplan.topups.topup.automatic.card.history.button", "History");
            en.put("texts.mva10.myplan.topups.topup.recurring.card.title", "Recurring top-ups");
            en.put("texts.mva10.myplan.topups.topup.recurring.card.description", "The same amounts, every month");
            en.put("texts.mva10.myplan.topups.topup.recurring.card.create.button", "Create");
            en.put("texts.mva10.myplan.topups.topup.recurring.card.list.button", "See the list");
            Map<String, String> pt = new HashMap<>();
            pt.put("texts.inapp.ok", "OK");
            pt.put("texts.inapp.cancel", "Cancelar");
            pt.put("texts.inapp.close", "Fechar");
            pt.put("texts.mva10.dashboard.greeting", "Olá");
            pt.put("texts.inapp.login.failed.credentials", "Utilizador ou palavra-passe errados.");
            pt.put("texts.mva10.dashboard.voiceofvodafone.morning", "Bom dia, <<name>>");
            pt.put("texts.mva10.dashboard.voiceofvodafone.afternoon", "Boa tarde, <<name>>");
            pt.put("texts.mva10.dashboard.voiceofvodafone.evening", "Boa noite, <<name>>");
            pt.put("texts.mva10.discovery.viewmore", "Ver mais");
            pt.put("texts.mva10.dashboard.balance.topup", "Carregar");
            pt.put("texts.mva10.myaccount.title", "A minha conta");
            pt.put("texts.mva10.myaccount.description", "As suas definições e sessão");
            pt.put("texts.mva10.myaccount.settings.title", "Definições");
            pt.put("texts.mva10.myaccount.settings.description", "As definições da app");
            pt.put("texts.mva10.myaccount.memorizecreditcard.title", "Cartões");
            pt.put("texts.mva10.myaccount.memorizecreditcard.description", "Os seus cartões guardados");
            pt.put("texts.mva10.myaccount.logout.title", "Sair");
            pt.put("texts.mva10.myaccount.logout.description", "Terminar a sessão");
            pt.put("texts.mva10.portfolio.title", "Os seus serviços");
            pt.put("texts.portfolio.entry.edit.title", "Editar serviço");
            pt.put("texts.portfolio.entry.edit.name.maxlength", "- dê-lhe um nome curto");
            pt.put("texts.portfolio.entry.edit.success.message", "As alterações foram guardadas.");
            pt.put("texts.portfolio.entry.edit.success.button.action", "Voltar ao início");
            pt.put("texts.mva10.portfolio.edit", "Editar");
            pt.put("texts.mva10.portfolio.add", "Adicionar um serviço");
            pt.put("texts.submenus.menu", "Neste menu");
            pt.put("texts.mva10.memorizecreditcard.home.card.detail.validity", "Válido até {{monthYearString}} ");
            languages.put("EN", en);
            languages.put("PT", pt);
            referenceData.put("PAYMENT_METHODS", "");
            referenceData.put("PAYMENT_METHODS_ANDROID_APP", PaymentsArea.METHODS);
            referenceData.put("ft_memorize_credit_cards", "true");
            referenceData.put("PAYMENTS_PAYPAL_ENABLED_FROM_VERSION", "1.0");
            referenceData.put("ft_automatic_payments", "true");
            referenceData.put("EBILL_TC_URL", "https://www.example.com/ebill-terms");
            referenceData.put("FIS_PDF_NAME", "Plan information sheet");  // the name the plan's information sheet (the checkouts' terms link) is saved under
            referenceData.put("AUTOMATIC_TOPUPS_THRESHOLDS", "[\"200\",\"500\",\"1000\"]");  // the automatic top-up's balance thresholds, in cents
            referenceData.put("ft_search_engine", "true");  // the dashboard's search icon (ScreensArea's mva/search pages)
            referenceData.put("SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG", "<br>");
            referenceData.put("PERSISTENT_DATA_ACCESS_WHITELIST", "[\"example.com\"]");
            referenceData.put("CAMPAIGN_ID", "SUMMER26");
            referenceData.put("CAMPAIGN_URL", "mcare://page/ClubeViva_Home");
            referenceData.put("CAMPAIGN_TERMS_AND_CONDITIONS_URL", "campaigns/SUMMER26/terms.html");
            // the 5G offer's link (Offer_5G), and the thirty-years campaign (Campaign_30_Years): its id, page and terms
            referenceData.put("OFFER_5G_DEEPLINK", "mcare://page/OffersAndExtras_Home");
            referenceData.put("ADDON_SEE_ALL_PRODUCT_ID", "ADDONS");  // the add-ons' category, which the bolt-ons sheet's Browse all extras lists
            referenceData.put("THIRTY_YEARS_CAMPAIGN_ID_REF_KEY", "THIRTY_YEARS");
            referenceData.put("THIRTY_YEARS_CAMPAIGN_URL", "https://www.example.com/30-years");
            referenceData.put("THIRTY_YEARS_CAMPAIGN_TERMS_AND_CONDITIONS_URL", "campaigns/THIRTY_YEARS/terms.html");
            // the support popup's tabs (FAQ, chat, call, forum, stores) and its cards, as the popup reads them
            referenceData.put("TWENTY_FOUR_SEVEN_HELP", "{\"twentyfoursevenmap\":{\"TWENTY_FOUR_SEVEN_TABS\":["
                    + "{\"position\":\"faq\",\"udlId\":\"support faq\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/faq\"}},"
                    + "{\"position\":\"chat\",\"udlId\":\"support chat\",\"visibility\":true,\"action\":{\"type\":\"chat_session\",\"value\":\"https://www.example.com/chat\"}},"
                    + "{\"position\":\"call\",\"udlId\":\"support call\",\"visibility\":true,\"action\":{\"type\":\"call\",\"value\":\"16912\"}},"
                    + "{\"position\":\"forum\",\"udlId\":\"support forum\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/forum\"}},"
                    + "{\"position\":\"stores\",\"udlId\":\"support stores\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/stores\"}}],"
                    + "\"TWENTY_FOUR_SEVEN_CALLBACK\":{\"TWENTY_FOUR_SEVEN_CALLBACK_CONSUMER\":{\"type\":\"phone\",\"value\":\"16912\"},"
                    + "\"TWENTY_FOUR_SEVEN_CALLBACK_TECHNICAL_CONSUMER\":{\"type\":\"phone\",\"value\":\"16914\"}},"
                    + "\"TWENTY_FOUR_SEVEN_CARDS\":{\"TWENTY_FOUR_SEVEN_CARD_INFORMATION\":{\"visibility\":true},"
                    + "\"TWENTY_FOUR_SEVEN_CARD_TECHNICAL\":{\"visibility\":true}}}}");
            // the same popup's tabs with a fibre service current; its chat (and the call screens' technician) is the technicians'
            referenceData.put("TWENTY_FOUR_SEVEN_FIXED_HELP", "{\"twentyfoursevenfixedmap\":{\"TWENTY_FOUR_SEVEN_FIXED_TABS\":["
                    + "{\"position\":\"faq\",\"udlId\":\"fixed support faq\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/fibre/faq\"}},"
                    + "{\"position\":\"chat\",\"udlId\":\"fixed support chat\",\"visibility\":true,\"action\":{\"type\":\"chat_session\",\"value\":\"https://www.example.com/fibre/technicians\"}},"
                    + "{\"position\":\"call\",\"udlId\":\"fixed support call\",\"visibility\":true,\"action\":{\"type\":\"call\",\"value\":\"16914\"}},"
                    + "{\"position\":\"forum\",\"udlId\":\"fixed support forum\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/fibre/forum\"}},"
                    + "{\"position\":\"stores\",\"udlId\":\"fixed support stores\",\"visibility\":true,\"action\":{\"type\":\"url\",\"value\":\"https://www.example.com/stores\"}}]}}");
            referenceData.put("APP_SETTINGS_SECURITY_SETTING_LINK", "https://www.example.com/security");
            referenceData.put("APP_SETTINGS_PROFILE_SETTING_LINK", "https://www.example.com/profile");
            referenceData.put("HAPPY_REWARDS_URL", "https://www.example.com/happy");
            referenceData.put("MY_PRODUCTS_AND_SERVICES_FLEX_URL", "https://www.example.com/flex");
            referenceData.put("MY_TARIFF_BUTTON_TYPE_CALL_ME_FOR_MORE_TARIFFS", "tarifarios");  // the call-me branch of the plan details' action
            referenceData.put("FHC_INACTIVE_PLANDETAILS_BUTTON_URL", "https://www.example.com/health-plan");
            // the health plan page's other links: the active plan's consult and plan, the usage and campaign cards, the
            // support line and the specialities sheet's appointments
            referenceData.put("FHC_ACTIVE_HEADER_CONSULT_URL", "https://www.example.com/health-plan/consult");
            referenceData.put("FHC_ACTIVE_PLANDETAILS_BUTTON_URL", "https://www.example.com/health-plan/my-plan");
            referenceData.put("FHC_INACTIVE_USAGE_FIRST_CARD_URL", "https://www.example.com/health-plan/clinics");
            referenceData.put("FHC_ACTIVE_USAGE_FIRST_CARD_URL", "https://www.example.com/health-plan/video");
            referenceData.put("FHC_ACTIVE_USAGE_SECOND_CARD_URL", "https://www.example.com/health-plan/home-visits");
            referenceData.put("FHC_INACTIVE_CAMPAIGN_CARD_URL", "https://www.example.com/health-plan/first-month");
            referenceData.put("FHC_ACTIVE_CAMPAIGN_CARD_URL", "https://www.example.com/health-plan/family");
            referenceData.put("FHC_INACTIVE_SUPPORT_CALL_NUMBER", "16916");
            referenceData.put("FHC_ACTIVE_SUPPORT_CALL_NUMBER", "16917");
            referenceData.put("FHC_USAGE_SPECIALITIES_BUTTON_URL", "https://www.example.com/health-plan/appointments");
            referenceData.put("ELIGIBILITY_BYSIDE_BRANCHID", "fibra");
            referenceData.put("UNDERAGE_FORM_URL", "https://www.example.com/underage-form");  // the under-age gate's form
            // the online store: the fixed services landing's Subscribe; the coverage check's See offers where the building's
            // eligibility code names a store page (CoverageArea's), a business customer's office offers beside it; its data policy
            referenceData.put("TVNETVOICE_LANDINGPAGE_URL_ENABLED", "true");
            referenceData.put("TVNETVOICE_LANDINGPAGE_URL", "https://www.example.com/store/tv-net-voice");
            referenceData.put("TVNETVOICE_LANDINGPAGE_E2E_ENABLED", "true");
            referenceData.put("TVNETVOICE_LANDINGPAGE_E2E_URL_RS_FTTH_STORE", "https://www.example.com/store/fibre");
            referenceData.put("ENTERPRISE_OFFICE_OFFERS_URL", "https://www.example.com/store/office");
            referenceData.put("ELIGIBILITY_POLICY_URL", "https://www.example.com/privacy/coverage-check");
        }
    }

    public BackendServer(String username, String password) {
        this.account = new Account(username, password);
        BillsArea bills = new BillsArea();
        areas.add(new LinksArea());
        areas.add(new ScreensArea(bills));
        areas.add(new PushArea());
        areas.add(bills);
        areas.add(new PaymentsArea(bills, account));
        areas.add(new OffersArea(account));
        areas.add(new DocumentsArea());
        areas.add(new NetPerformArea());
        areas.add(new FixedArea());
        areas.add(new CoverageArea());
        areas.add(0, new BoltOnArea(area(OffersArea.class)));
        areas.add(0, new SectionsArea(area(OffersArea.class)));
        areas.add(0, new SubscribeArea(area(OffersArea.class)));
        areas.add(new TariffArea(area(OffersArea.class)));
        area(PaymentsArea.class).offers = area(OffersArea.class);
    }

    /** This server's area services of the given type (tests reach their state through it). */
    public <T> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        account.pagesUrl = "http://127.0.0.1:" + port + "/";
        // the privacy settings page that the Happy programme's permissions sheet links to (a mobile site's page)
        account.referenceData.put("PRIVACY_SETTINGS_URL", account.pagesUrl + "privacy.html");
        // the loyalty club's banner and "know more" card: their images and the club's offers page, which both open
        account.referenceData.put("LOYALTY_LANDINGPAGE_HEADER_IMAGE", account.pagesUrl + "images/clubeviva/banner.png");
        account.referenceData.put("LOYALTY_LANDINGPAGE_HEADER_IMAGE_ACTION", account.pagesUrl + "clubeviva/offers.html");
        account.referenceData.put("LOYALTY_LANDINGPAGE_KNOW_MORE_CARD_IMAGE", account.pagesUrl + "images/clubeviva/card.png");
        account.referenceData.put("LOYALTY_LANDINGPAGE_KNOW_MORE_CARD_ACTION", account.pagesUrl + "clubeviva/offers.html");
        // the fixed services landing's banner, with the account's fibre services and without
        account.referenceData.put("MY_TVNETVOICE_SERVICE_LANDINGPAGE_HEADER_IMAGE", account.pagesUrl + "images/tvnetvoice/services.png");
        account.referenceData.put("TVNETVOICE_NO_SERVICE_LANDINGPAGE_HEADER_IMAGE", account.pagesUrl + "images/tvnetvoice/offers.png");
        area(NetPerformArea.class).start(port + 1);  // the SDK's report URL and speed-test server
    }

    /** Not synchronized: stopping waits for the requests being handled, which take this object's lock. */
    public void stop() {
        HttpServer running = server;
        server = null;
        if (running != null) {
            running.stop(0);
            area(NetPerformArea.class).stop();
        }
    }

    /** The sign-in page's step: a one-time shared key for these credentials (checked at access/token). */
    public synchronized String ssoLogin(String username, String password) {
        String key = UUID.randomUUID().toString();
        boolean otp = account.msisdn.equals(username) && password != null && password.equals(account.oneTimeCode);
        if (otp) {
            account.oneTimeCode = null;
            account.otpKeys.add(key);
        }
        account.sharedKeys.put(key, otp || account.username.equals(username) && account.password.equals(password));
        return key;
    }

    /** What the phone's use does: this month's data used, in GB (the counters show it; used up, the data locks). */
    public synchronized void setDataUsed(double gigabytes) {
        account.dataUsed = gigabytes;
    }

    /** Lets every access token issued so far expire, as time does on the real server. */
    public synchronized void expireAccessTokens() {
        account.accessTokens.replaceAll((token, valid) -> false);
    }

    /** Ends every session on the server's side (as a password change elsewhere does): its tokens are no longer known. */
    public synchronized void endSessions() {
        account.accessTokens.clear();
        account.refreshTokens.clear();
    }

    /** Takes the services of a logged-in user down for maintenance with this message, or back up with null. */
    public synchronized void setUnavailable(String message) {
        unavailableMessage = message;
    }

    public synchronized boolean isValidAccessToken(String token) {
        return Boolean.TRUE.equals(account.accessTokens.get(token));
    }

    public synchronized int getLogoutCount() {
        return account.logouts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (collectBeforeAnswering) {
            System.gc();
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && contentType != null && contentType.startsWith("application/json")) {
            Map<?, ?> map = json.readValue(body, Map.class);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                params.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;

        if (path.equals("sso/authorize")) {
            // the sign-in page: a form that posts the credentials with the state and redirect URI it was asked for
            String form = "<html><body><form method=\"post\" action=\"login\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + html(params.get("state")) + "\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(params.get("redirect_uri")) + "\">"
                    + "<button>Sign in</button></form></body></html>";
            sendPage(exchange, form);
            return;
        }
        if (path.equals("sso/login") && params.get("redirect_uri") != null) {
            // the form's answer: back to the app's redirect URI with the one-time key as the code
            String key = ssoLogin(params.get("username"), params.get("password"));
            String location = params.get("redirect_uri") + "?code=" + key + "&state="
                    + java.net.URLEncoder.encode(String.valueOf(params.get("state")), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (path.matches("terms/(en|pt)/terms\\.html")) {
            String html;
            synchronized (this) {
                html = "<html><body><h1>" + (path.contains("/pt/") ? "Termos e condições" : "Terms and conditions")
                        + "</h1><p>Version " + account.termsVersion + "</p></body></html>";
            }
            sendPage(exchange, html);
            return;
        }
        if (path.matches("clubeviva/(help|offers)\\.html|account\\.html|stores\\.html|privacy\\.html")) {
            String html;
            synchronized (this) {
                html = page(path, exchange.getRequestHeaders().getFirst("Cookie"));
            }
            sendPage(exchange, html);
            return;
        }
        if (path.endsWith(".png")) {
            // each image whose address this stand-in gives (the loyalty club's, the highlights', the offers', the partners',
            // the channel packs', the menu icons' ...) is a plain placeholder: the club's red for its banner, a band lighter
            // for the others (a menu row's "<base>/images/icons/..." arrives as icons/..., its "//" read as a host)
            send(exchange, png(path.contains("banner") ? 0xC2185B : 0xF06292), "image/png");
            return;
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, params, token);
        }
        boolean file = answer != null && answer.get(FILE) instanceof byte[];
        byte[] out = answer == null ? new byte[0] : file ? (byte[]) answer.get(FILE) : json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", file ? (String) answer.get("contentType") : "application/json;charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> params, String token) {
        switch (path) {
            case "sso/login":
                return status(OK, "sharedKey", ssoLogin(params.get("username"), params.get("password")));
            case "mva/access/token":
                return accessToken(params);
            case "mva/access/token/refresh":
                return refreshToken(params);
            case "mva/refdata":
                return status(OK, "items", account.referenceData);
            default:
                if (path.startsWith("pnmanager/")) {
                    return area(PushArea.class).answer(path, params, account);
                }
                break;
        }
        // everything else is for a logged-in user
        Map<String, Object> denied = checkToken(token);
        if (denied != null) {
            return denied;
        }
        if (unavailableMessage != null) {
            return status(SYSTEM_UNAVAILABLE, "unavailableMessageEN", unavailableMessage, "unavailableMessagePT", unavailableMessage);
        }
        switch (path) {
            case "RESTv2/retrievemainuserdata.json":
                return mainUserData();
            case "RESTv2/referencedata.json":
                return referenceData(params);
            case "RESTv2/deeplinkblacklist.json":
                return status(OK, "blackList", account.deeplinkBlacklist);
            case "mva/deeplink/preconditions":
                return status(OK, "deepLinkPreConditionsList", Collections.emptyList());
            case "mva/dashboard/configuration":
                return dashboardConfiguration();
            case "RESTv2/menu.json":
                return menu(params);
            case "RESTv2/portfolio.json":
                return status(OK, "portfolio", portfolio());
            case "RESTv2/serviceswitcher.json":
                return params.get("SelectAccount") != null ? switchAccount(params.get("SelectAccount")) : switchService(params.get("SelectService"));
            case "mva/configuration/content/usage":
                return usageConfiguration();
            case "RESTv2/editregistry.json":
                return editService(params.get("ServiceId"), params.get("Name"), params.get("IsFavorite"), params.get("ValidationCode"));
            case "mva/logout":
                account.accessTokens.remove(token);
                account.refreshTokens.values().remove(token);
                account.logouts++;
                return status(OK);
            default:
                for (Area area : areas) {
                    Map<String, Object> answer = area.answer(path, params, account);
                    if (answer != null) {
                        return answer;
                    }
                }
                return null;
        }
    }

    private Map<String, Object> accessToken(Map<String, String> params) {
        Boolean rightCredentials = account.sharedKeys.remove(params.get("ssoSharedKey"));
        if (rightCredentials == null) {
            return status(NOT_AUTHENTICATED);
        }
        if (!rightCredentials) {
            return status(INVALID_USER_PASSWORD);
        }
        // a new sign-in starts on the portfolio's default service (its first), whichever one the last session switched to
        currentService = mobileServices().isEmpty() ? null : mobileServices().get(0);
        currentAccount = null;
        area(FixedArea.class).select(account.msisdn, account.msisdn);
        Map<String, Object> answer = status(OK);
        answer.putAll(issueTokens());
        answer.put("authMethod", account.otpKeys.remove(params.get("ssoSharedKey")) ? "OTP" : "Password");
        answer.put("authUsername", account.username);
        return answer;
    }

    private Map<String, Object> refreshToken(Map<String, String> params) {
        String refresh = params.get("refreshToken");
        String oldAccess = account.refreshTokens.remove(refresh);
        if (oldAccess == null) {
            return status(INVALID_TOKEN);
        }
        account.accessTokens.remove(oldAccess);
        Map<String, Object> answer = status(OK);
        answer.putAll(issueTokens());
        return answer;
    }

    private Map<String, Object> issueTokens() {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        account.accessTokens.put(access, true);
        account.refreshTokens.put(refresh, access);
        return map("accessToken", access, "refreshToken", refresh);
    }

    private Map<String, Object> checkToken(String token) {
        if (token == null) {
            return status(NOT_AUTHENTICATED);
        }
        Boolean valid = account.accessTokens.get(token);
        if (valid == null) {
            return status(INVALID_TOKEN);
        }
        return valid ? null : status(EXPIRED_TOKEN);
    }

    private Map<String, Object> mainUserData() {
        Map<String, Object> answer = status(area(ScreensArea.class).loginStatus());
        answer.put("msisdn", currentAccount != null ? currentAccount : area(FixedArea.class).selected(currentService == null ? account.msisdn : currentService));
        answer.put("encryptedFields", map("msisdn", account.msisdn, "loginMsisdnOrEmail", account.username));
        answer.put("accountNumber", currentAccount != null ? currentAccount : account.accountNumber);
        answer.put("authMethod", "Password");
        answer.put("authUsername", account.username);
        answer.put("customerType", business ? "Business" : "CONSUMER");
        answer.put("owner", true);
        answer.put("associatedToPortfolio", true);
        answer.put("userGroup", map("id", account.userGroupId, "description", "consumer",
                "myTariffActionType", myTariffActionType, "flexProfile", flexProfile));
        answer.put("simMsisdn", account.msisdn);
        answer.put("plan", map("apiIdent", account.plan, "name", account.planName(), "mainType", area(OffersArea.class).isPrepaid() ? "PREPAID" : "POSTPAID",
                "prepaid", area(OffersArea.class).isPrepaid(), "tariffID", account.plan, "tariffName", account.planName()));
        answer.put("singleService", area(OffersArea.class).isPrepaid());  // the session reads it as a prepaid subscriber
        answer.put("hasAccessToHappy", true);
        // the account has the plan's last-communications tab (the session reads it as isShowLastCommunicationsModule)
        answer.put("showLastCommunicationsModule", true);
        answer.put("portfolio", portfolio());
        answer.put("gdpr", map("termsPageUrl", "terms/[[lang|en|pt]]/terms.html", "version", account.termsVersion,
                "consumer", true));
        answer.put("tablesVersions", Collections.singletonList(
                map("table", "LANGUAGES", "currentVersion", account.languageVersion)));
        return answer;
    }

    private Map<String, Object> portfolio() {
        return map("userInfo", map("username", account.username, "firstName", account.firstName,
                "lastName", account.lastName), "servicesList", services(), "accountsList", accounts());
    }

    /** A business customer's accounts (none for a consumer): the account's own, with its mobile services, and its office's, with the fixed services. */
    private List<Object> accounts() {
        List<Object> list = new ArrayList<>();
        if (business) {
            list.add(map("accountIdentifier", account.accountNumber, "accountName", "Silva Lda",
                    "default", true, "accountServicesInfo", services().subList(0, mobileServices().size())));
            list.add(map("accountIdentifier", OFFICE_ACCOUNT, "accountName", "Silva Lda, Porto office",
                    "accountServicesInfo", area(FixedArea.class).services()));
        }
        return list;
    }

    /** The service switcher: the user data of a business customer's account that the app selects (its context). */
    private Map<String, Object> switchAccount(String id) {
        if (!business || !id.equals(account.accountNumber) && !id.equals(OFFICE_ACCOUNT)) {
            return status(3);
        }
        currentAccount = id;
        area(FixedArea.class).select(account.msisdn, account.msisdn);
        return mainUserData();
    }

    /**
     * My plan's usage sections for what the user works on: a business account's numbers; the fibre service's plan and
     * channel packs; a mobile line's counters in its plan, outside it and of its add-ons, and its spending limit.
     */
    private Map<String, Object> usageConfiguration() {
        List<Object> items = currentAccount != null ? List.of(usage("USAGEACCOUNTNUMBERS_XL", "Numbers of the account"))
                : FixedArea.SERVICE.equals(area(FixedArea.class).selected(account.msisdn))
                ? List.of(usage("USAGEFIXEDPLAN_XL", "TV, net and voice"), usage("USAGEFIXEDCHANNELS_XL", "Your channel packs"))
                : List.of(usage("USAGEINPLAN_XL", "In your plan"), usage("USAGEEXTRATARIFF_XL", "Outside your plan"),
                        usage("USAGEADDON_XL", "Your add-ons"), usage("USAGEEXTRASPENDINGLIMITS_XL", "Spending limit"));
        return status(OK, "zoneItems", items);
    }

    private static Map<String, Object> usage(String type, String title) {
        return map("type", type, "title", title, "itemIdentifier", type.toLowerCase(java.util.Locale.ROOT));
    }

    private Map<String, Object> referenceData(Map<String, String> params) {
        String country = params.get("Country") != null ? params.get("Country") : params.get("country");
        Map<String, String> dictionary = account.languages.get(country == null ? "" : country.toUpperCase());
        if (dictionary == null) {
            return status(3);
        }
        long userGroup = parseLong(params.get("UserGroupId"));
        Map<String, String> entries = new HashMap<>(dictionary);
        if (userGroup != 0 && userGroup != account.userGroupId) {
            entries.clear();
        }
        return status(OK, "countryCode", country.toUpperCase(), "dictionary", entries,
                "latestVersion", account.languageVersion, "usergroupId", userGroup);
    }

    /**
     * The dashboard's zones for the service the user works on, from the account's state. Cards: on top the fibre
     * service's (TV, net and voice) when that is the service, else the plan's counters; on the left a prepaid line's
     * balance or a postpaid line's (or the fibre service's) bill; on the right the loyalty points and the plan (a
     * prepaid line's top-ups), or on a youth plan the youth brand's partner codes and shakes. Each card asks its own
     * service. The discovery zone names each widget the app builds, the tray the sub-trays and pages around the main
     * menu (the Home menu of RESTv2/menu.json).
     */
    private Map<String, Object> dashboardConfiguration() {
        OffersArea offers = area(OffersArea.class);
        boolean fixed = FixedArea.SERVICE.equals(area(FixedArea.class).selected(account.msisdn));
        boolean prepaid = !fixed && offers.isPrepaid();
        boolean youth = !fixed && area(TariffArea.class).isYouth(offers.plan());
        String plan = String.valueOf(offers.plans().get(offers.plan())[0]);
        Map<String, Object> bill = card("BILL_M", "bill", "Bill", null, "mcare://page/Bill_Home");
        // in warning (over 100 euros unpaid) the bill card opens the payment of what is due
        bill.put("warnClickAction", "mcare://page/Payments_Home?PAYMENT_TYPE=1&amount=" + area(BillsArea.class).unpaidTotal());
        Map<String, Object> cards = map(
                "topCard", fixed ? card("TVNETVOZ_L", "tvnetvoz", "Fibra", "TV, net and voice", "mcare://page/FixedService_Home")
                        : card("COUNTERS", "counters", "Your " + plan, null, "mcare://page/My_Plan_Usage"),
                "leftCard", prepaid ? card("BALANCE_M", "balance", "Balance", null, "mcare://page/My_Plan_Balance")
                        : bill,
                "rightTopCard", youth ? card("YORNPARTNERS_S", "partners", "Partners", null, "mcare://page/YornPromotion_Home")
                        : card("CLUBEVIVA_S", "clubeviva", "Clube Viva", null, "mcare://page/ClubeViva_Home"),
                "rightBottomCard", youth ? card("YORNSHAKEIT_S", "shakes", "Shake it", null, "mcare://page/Shake_It")
                        : prepaid ? card("TOPUPS_M", "topups", "Top-ups", "Top up your balance", "mcare://page/Topup_Home")
                        : card("MYTARIFF_S", "tariff", "My plan", fixed ? "TV, net and voice" : plan, "mcare://page/My_Plan_Details"));
        Map<String, Object> fhc = card("FHC_XL", "fhc", "Health plan", "Care for the whole family", "mcare://page/FHC_Partnership");
        fhc.putAll(map("caption", "New", "link", "Find out more", "activeCaption", "Active",
                "activeDescription", "Your health plan is active", "activeLink", "See your plan", "image", "images/fhc/card.png"));
        Map<String, Object> menu = card("MENU", "services", "Services", null, null);
        menu.put("items", List.of(
                map("type", "BASIC", "title", "SOS pay", "description", "Ask for balance", "clickAction", "mcare://page/Services_SOSPay"),
                map("type", "BASIC", "title", "Value-added services", "appSideLogic", "SVA", "clickAction", "mcare://page/SVA_Status"),
                map("type", "CARD", "title", "Health plan", "description", "Doctors and pharmacies at partner prices", "appSideLogic", "FHC_INACTIVE", "clickAction", "mcare://page/FHC_Partnership"),
                map("type", "CARD", "title", "Your health plan", "description", "You and your family are covered", "appSideLogic", "FHC_ACTIVE", "clickAction", "mcare://page/FHC_Partnership"),
                map("type", "BUTTON", "title", "Insure your phone", "appSideLogic", "DEVICEINSURANCE_INACTIVE", "clickAction", "mcare://page/Subscriptions"),
                map("type", "BUTTON", "title", "Your phone's insurance", "appSideLogic", "DEVICEINSURANCE_ACTIVE", "clickAction", "mcare://page/Subscriptions")));
        List<Object> discovery = new ArrayList<>(List.of(
                card("CAMPAIGNS_XL", "campaigns", "For you", null, null),
                card("RDBOPROMO_XL", "promo", "Summer campaign", null, "mcare://page/Summer_Campaign"),
                menu,
                card("CLUBEVIVA_XL", "clubeviva", "Clube Viva", "Your points", "mcare://page/ClubeViva_Home"),
                card("MYTARIFF_XL", "tariff", plan, "Usage and details of your plan", "mcare://page/My_Plan_Details"),
                card("HIGHLIGHTS_XL", "highlights", "Highlights", "Extras for your plan", "mcare://page/OffersAndExtras_Home"),
                card("PROMOTIONS_XL", "promotions", "Promotions", "Your promotions", "mcare://page/Promotion_Home"),
                card("MUDA_XL", "muda", "Change your plan", "Plans for you", "mcare://page/Tariff_Home"),
                card("MGM_CAMPAIGNS_XL", "mgm", "Invite a friend", "You both get a bonus", "mcare://page/Member_Get_Member"),
                fhc,
                card("DEVICEINSURANCE_XL", "insurance", "Your phone's insurance", "Covered against damage and theft", "mcare://page/Subscriptions"),
                card("DEVICE_INSURANCE_SUBSCRIPTION_XL", "insurance_subscription", "Insure your phone", "Against damage and theft", "mcare://page/Subscriptions"),
                card("HAPPY_XL", "happy", "Happy", "Partner offers for you", "mcare://page/Happy_Program"),
                card("OFFER5G_XL", "5g", "5G", "5G on your plan", "mcare://page/Offer_5G")));
        Map<String, Object> tray = map(
                "centerOption", map("itemIdentifier", "tr_menu", "title", "Main menu", "icon", "ic_tray_menu", "clickAction", "mcare://submenu/1"),
                "leftOptions", List.of(map("itemIdentifier", "tr_portfolio", "title", "Services", "icon", "ic_tray_portfolio"),
                        map("itemIdentifier", "tr_plan", "title", "My plan", "icon", "ic_tray_plan", "clickAction", "mcare://page/My_Plan")),
                "rightOptions", List.of(prepaid ? map("itemIdentifier", "tr_topup", "title", "Top up", "icon", "ic_tray_topup", "clickAction", "mcare://page/Topup_Home")
                                : map("itemIdentifier", "tr_bills", "title", "Bills", "icon", "ic_tray_bills", "clickAction", "mcare://page/Bill_Home"),
                        map("itemIdentifier", "tr_myaccount", "title", "My account", "icon", "ic_tray_myaccount")));
        return status(OK, "cardsZone", cards, "discoveryZone", discovery, "trayZone", tray);
    }

    private static Map<String, Object> card(String type, String id, String title, String description, String clickAction) {
        return map("type", type, "itemIdentifier", id, "title", title, "description", description, "clickAction", clickAction);
    }

    /**
     * The menus (RESTv2/menu.json): the areas' menus, with the Home menu that the tray's main menu lists first. Its
     * entries are one of each kind of entry the app opens (a page, a sub-menu, a web page, a mobile site, a call,
     * the browser), the pages with the support settings that their screens' support button reads and the call back their
     * result screens offer (the Services sub-menu's SOS pages among them); the web entries
     * open the pages this stand-in serves (page()).
     */
    private Map<String, Object> menu(Map<String, String> params) {
        Map<String, Object> answer = area(OffersArea.class).answer("RESTv2/menu.json", params, account);
        List<Object> menus = new ArrayList<>((List<?>) answer.get("menu"));
        menus.removeIf(menu -> "Home".equals(((Map<?, ?>) menu).get("title")));
        Map<String, Object> support = map("supportEnabled", true, "defaultTab", "FAQS", "faqUrl", account.pagesUrl + "terms/en/terms.html",
                "ivrCall", "16912", "ivrCampaign", "MCARE");
        boolean prepaid = area(OffersArea.class).isPrepaid();
        Map<String, Object> services = entry(11, "submenu", "40", "Services", support);
        services.put("order", 5);  // listed after Clube Viva
        List<Object> entries = List.of(
                entry(2, "page", prepaid ? "Topup_Home" : "Bill_Home", prepaid ? "Top up" : "Bills", support),
                entry(3, "page", "My_Plan", "My plan", support),
                entry(4, "submenu", "10", "Offers and extras", null),
                entry(5, "page", "ClubeViva_Home", "Clube Viva", support),
                services,
                entry(6, "url", account.pagesUrl + "terms/en/terms.html", "Terms and conditions", null),
                entry(7, "vdfmsite", account.pagesUrl + "account.html", "My account online", null),
                entry(8, "wtai", "16912", "Call us", null),
                entry(9, "externalurl", account.pagesUrl + "stores.html", "Stores", null),
                entry(10, "page", "Settings_Home", "Settings", null));
        menus.add(0, map("id", 1, "title", "Home", "titleKey", "Main menu", "menuEntrys", entries));
        // the Services entry's menu: the SOS pages (the dashboard's Services card's), shown over its screen
        menus.add(map("id", 40, "title", "Services", "menuEntrys", List.of(entry(41, "page", "Services_SOSPay", "SOS pay", null),
                entry(42, "page", "Services_SOSToking", "SOS call me", null))));
        answer.put("menu", menus);
        return answer;
    }

    /**
     * The web pages that the menus open: the loyalty club's help (the member's points) and offers (those the points
     * reach, which its banner and card open), the mobile site's account page
     * (the account's plan and balance for the web session that its cookie names, LinksArea's; else a note to open it
     * from the app), the stores and the privacy settings (the consents the account gave, for the same web session).
     */
    private String page(String path, String cookie) {
        String body;
        if (path.equals("clubeviva/help.html")) {
            body = "<h1>Clube Viva: help</h1><p>You have " + area(ScreensArea.class).loyaltyPoints + " points. Each euro"
                    + " of your bills earns a point; spend them on the club's offers.</p>";
        } else if (path.equals("clubeviva/offers.html")) {
            int points = area(ScreensArea.class).loyaltyPoints;
            StringBuilder offers = new StringBuilder("<h1>Clube Viva: offers</h1><p>You have " + points + " points.</p><ul>");
            for (Object[] offer : new Object[][] {{"1 GB of data", 500}, {"100 minutes", 800}, {"A phone case", 2000}}) {
                int needed = (Integer) offer[1];
                offers.append("<li>").append(offer[0]).append(": ").append(needed).append(" points")
                        .append(needed > points ? " (" + (needed - points) + " more to go)" : "").append("</li>");
            }
            body = offers.append("</ul>").toString();
        } else if (path.equals("account.html")) {
            body = webSession(cookie) ? "<h1>My account</h1><p>" + account.firstName + " " + account.lastName + ", " + account.msisdn
                    + "</p><p>Plan: " + account.planName() + "</p><p>Balance: " + String.format(java.util.Locale.ROOT,
                    "%d.%02d €", account.balance / 100, account.balance % 100) + "</p>"
                    : "<h1>My account</h1><p>Your session has ended: open this page from the app.</p>";
        } else if (path.equals("privacy.html")) {
            java.util.Set<String> consents = area(ScreensArea.class).consents;
            body = webSession(cookie) ? "<h1>Privacy settings</h1><p>Partners' offers (Happy): " + (consents.contains("rewards") ? "on" : "off")
                    + "</p><p>Your name and number shared with partners: " + (consents.contains("partners") ? "yes" : "no") + "</p>"
                    : "<h1>Privacy settings</h1><p>Your session has ended: open this page from the app.</p>";
        } else {
            body = "<h1>Stores</h1><ul><li>Lisboa, Avenida da Liberdade 1, 9:00 to 21:00</li>"
                    + "<li>Porto, Rua de Santa Catarina 2, 9:00 to 21:00</li></ul>";
        }
        return "<html><body>" + body + "</body></html>";
    }

    /** Whether the request's cookies name a web session that LinksArea opened (its msso cookie). */
    private boolean webSession(String cookie) {
        List<String> cookies = cookie == null ? List.of() : List.of(cookie.split(";\\s*"));
        return area(LinksArea.class).webSessions().keySet().stream().anyMatch(id -> cookies.contains("msso=" + id));
    }

    private static Map<String, Object> entry(int id, String type, String destination, String title, Map<String, Object> support) {
        Map<String, Object> entry = map("id", id, "order", id, "parentMenuId", 1, "type", type, "destinationUrl", destination,
                "localizedString", title, "shortDescription", title);
        if (support != null) {
            entry.put("twentyFourSevenSupport", support);
            // the support's call back that the page's result screens offer (its label's text key, number and campaign)
            entry.put("successAcdService", map("acdServiceType", "IVR", "textKey", "callback.success", "contactNumber", "16912",
                    "campaign", "MCARE_DONE"));
            entry.put("errorAcdService", map("acdServiceType", "IVR", "textKey", "callback.error", "contactNumber", "16912",
                    "campaign", "MCARE_HELP"));
        }
        return entry;
    }

    private static String html(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** A PNG of 360 by 160 pixels in this one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < 160; y++) {
            pixels.write(0);  // the row's filter: none
            for (int x = 0; x < 360; x++) {
                pixels.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(deflated)) {
            pixels.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(360).putInt(160).put(new byte[] {8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", deflated.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void sendPage(HttpExchange exchange, String html) throws IOException {
        send(exchange, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }

    private static void send(HttpExchange exchange, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> status(int code, Object... keysAndValues) {
        Map<String, Object> answer = map(keysAndValues);
        answer.put("statusCode", code);
        answer.put("requestId", UUID.randomUUID().toString());
        return answer;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java stubs.backend.BackendServer [port [username password]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = args.length > 2 ? new BackendServer(args[1], args[2]) : new BackendServer("demo", "demo123");
        backend.start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Changes a text of this language's dictionary, as the content editors do: the language tables get a new version. */
    public synchronized void changeText(String language, String key, String value) {
        account.languages.get(language).put(key, value);
        account.languageVersion++;
    }

    /** Changes an item of the reference data (the app's settings, which it reads as it starts), as the back office does. */
    public synchronized void setReferenceData(String key, String value) {
        account.referenceData.put(key, value);
    }

    private static final String FILE = "file";

    /** An area's answer that is a file (a document's bytes) rather than JSON. */
    static Map<String, Object> file(byte[] content, String contentType) {
        return map(FILE, content, "contentType", contentType);
    }

    /** Sends a one-time code to the account's number, as the sign-in page does for a login by SMS code; returns the SMS's code. */
    public synchronized String sendOneTimeCode() {
        account.oneTimeCode = sixDigitCode();
        return account.oneTimeCode;
    }

    /** A random six-digit code, as an SMS texts it. */
    private static String sixDigitCode() {
        return String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
    }

    /** The portfolio's mobile services (null: the account's number alone), and the one the user switched to (null: the account's). */
    private List<String> services;
    private String currentService;
    /** Set by a test: a business customer, whose portfolio lists its accounts; the account the user switched to (null: none). */
    public volatile boolean business;
    private String currentAccount;
    static final String OFFICE_ACCOUNT = "300123457";

    /** Gives this server's account these mobile services in its portfolio (none: an empty portfolio), the account's number first. */
    public synchronized void setServices(String... msisdns) {
        services = java.util.Arrays.asList(msisdns);
    }

    /** The names the user gave the portfolio's mobile services, by service identifier. */
    private final Map<String, String> serviceNames = new HashMap<>();

    /** The SMS that the portfolio's last favourite edit texted: the service's number, a space, the code (null: none). */
    public synchronized String favouriteSms() {
        return account.favouriteCode;
    }

    /**
     * The portfolio's edit (editregistry): names the mobile service of this id ("id-" and its number); no name keeps it.
     * Made the favourite without a code, it texts one; with that code, the service becomes the default (the first).
     */
    private synchronized Map<String, Object> editService(String id, String name, String favourite, String code) {
        String service = id == null ? null : id.substring(id.indexOf('-') + 1);
        if (id != null && id.startsWith("id-") && !"true".equals(favourite) && area(FixedArea.class).rename(service, name)) {
            return status(OK);
        }
        if (id == null || !id.startsWith("id-") || !mobileServices().contains(service)) {
            return status(3);
        }
        if ("true".equals(favourite) && code == null) {
            account.favouriteCode = service + " " + sixDigitCode();
        } else if ("true".equals(favourite)) {
            if (!(service + " " + code).equals(account.favouriteCode)) {
                return status(3, "operationResult", BillsArea.result("error", "texts.error.title", "texts.portfolio.entry.edit.error.invalidcode"));
            }
            account.favouriteCode = null;
            List<String> list = new ArrayList<>(mobileServices());
            list.remove(service);
            list.add(0, service);
            services = list;
        }
        if (name != null) {
            serviceNames.put(service, name);
        }
        return status(OK);
    }

    /** The service switcher: the user data of the portfolio's service that the app selects. */
    private Map<String, Object> switchService(String service) {
        if (service == null || !mobileServices().contains(service)) {
            if (!area(FixedArea.class).select(service, account.msisdn)) {
                return status(3);
            }
            currentService = null;
            currentAccount = null;
            return mainUserData();
        }
        currentService = service;
        currentAccount = null;
        area(FixedArea.class).select(account.msisdn, account.msisdn);
        return mainUserData();
    }

    /** The portfolio's mobile services, the default first: those set, or the account's number alone. */
    public synchronized List<String> mobileServices() {
        return services == null ? Collections.singletonList(account.msisdn) : services;
    }

    /** The portfolio's services: the mobile ones (the first is the default service), then the fixed services (FixedArea). */
    private List<Object> services() {
        List<Object> list = new ArrayList<>();
        for (String service : mobileServices()) {
            list.add(map("id", "id-" + service, "serviceIdentifier", service, "serviceType", "mobile",
                    "serviceName", serviceNames.getOrDefault(service, "Mobile"), "active", true,
                    "default", list.isEmpty()));
        }
        list.addAll(area(FixedArea.class).services());
        return list;
    }
}
