// Stand-in for the feedback SDK's injector (the SDK is not served). start() is what the SDK's session
// start does: it makes the SDK's objects for the host app; inject() fills each field of a view or
// fragment whose type is one of them.
package com.norvavo.android.inject;

import android.content.Context;

import com.norvavo.android.app.AppInfo;
import com.norvavo.android.auth.Credentials;
import com.norvavo.android.auth.LoginController;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.tutorial.Tutorial;
import com.norvavo.android.model.Feedback;
import com.norvavo.android.report.Report;
import com.norvavo.android.report.ReportLauncher;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.SessionManager;
import com.norvavo.android.ui.prefs.Preferences;

import java.lang.reflect.Field;

public class Injector {
    static Injector instance;

    final Context context;
    final Configuration configuration;
    final Credentials credentials = new Credentials();
    final LoginController loginController = new LoginController(credentials);
    final SessionManager sessionManager = new SessionManager();
    final ReportLauncher reportLauncher;
    final Preferences preferences;
    final AppInfo appInfo;
    final Tutorial tutorial;
    Feedback feedback = new Feedback();
    Report report = new Report();

    Injector(Context context, Configuration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        reportLauncher = new ReportLauncher(this.context);
        preferences = new Preferences(this.context);
        appInfo = new AppInfo(this.context);
        tutorial = new Tutorial(this.context);
    }

    public static Injector start(Context context, Configuration configuration) {
        instance = new Injector(context, configuration);
        return instance;
    }

    public static Injector get() {
        if (instance == null) {
            throw new IllegalStateException("The feedback session has not been started");
        }
        return instance;
    }

    public void inject(Object target) {
        Object[] values = {context, configuration, credentials, loginController, sessionManager, reportLauncher,
                preferences, appInfo, tutorial, feedback, report};
        for (Field field : target.getClass().getDeclaredFields()) {
            for (Object value : values) {
                if (field.getType().isInstance(value)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public LoginController getLoginController() {
        return loginController;
    }

    public Session getSession() {
        return sessionManager.getSession();
    }

    public Feedback getFeedback() {
        return feedback;
    }

    /** Sends the feedback being written and starts a new one. */
    public void sendFeedback() {
        getSession().send(feedback);
        feedback = new Feedback();
    }

    public Report getReport() {
        return report;
    }

    /** Sends the bug report being written and starts a new one. */
    public void sendReport() {
        getSession().send(report);
        report = new Report();
    }
}
