package com.amazon.yahoo.example;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.GlobalControlSettingsProvider;
import android.provider.Settings;

import com.amazon.perfmetrics.EmailPerfMetricsHelper;
import com.amazon.perfmetrics.PerfMerticsHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper.ChildCounters;
import com.amazon.pim.metrics.PimMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.PimMetricsLoggingHelper.Events;
import com.amazon.pim.util.EncryptUtil;
import com.amazon.pim.util.GAMSAccountUtil;
import com.amazon.pim.utils.AmazonDeviceRegistrationHelper;
import com.amazon.pim.utils.ParentalControlHelper;
import com.android.common.contacts.ContactEntry;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The shared libraries as another PIM app calls them, each on input of its own, printing each result and, as they
 * are logged, the lines that reach the device's metrics and trace-log stand-ins: mvn -B test -Dtest=LibrariesExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {
    private static final String MESSAGING = "content.messaging";
    private static final String VALUE = "com.lab126.settings.PERMISSION_VALUE";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        PimMetricsLoggingHelper.init(context);
        PimMetricsLoggingHelper.incrementCounter(Components.PIM_USAGE, Events.NEW_USER);
        PimMetricsLoggingHelper.incrementCounters(Components.PIM_USAGE, Events.PERIOD_USAGE,
                ChildCounters.EMAIL_PERIOD_USAGE, ChildCounters.CALENDAR_PERIOD_USAGE);
        PimMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP, Events.ACCOUNT_SETUP_STARTED,
                Map.of("example.com", 2, "example.org", 1));
        PimMetricsLoggingHelper.getMetricsManager().startTimer("setup");
        Thread.sleep(20);
        PimMetricsLoggingHelper.getMetricsManager().stopTimer(PimMetricsLoggingHelper.Level.INFO, "AccountSetup",
                "AccountSetupFinished", "setup");
        PerfMerticsHelper perf = EmailPerfMetricsHelper.getInstance();
        for (String label : new String[] {EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC, EmailPerfMetricsHelper.COMPOSE_MESSAGE_METRIC}) {
            perf.logStartEventLow(label);
            perf.logEndEventLow(label);
            perf.logStartEventHigh(label, EmailPerfMetricsHelper.MESSAGE_HTML_ATTR, 0);
            perf.logEndEventHigh(label, EmailPerfMetricsHelper.MESSAGE_HTML_ATTR, 0);
        }
        for (String password : new String[] {"secret", "correct horse battery staple"}) {
            String encrypted = EncryptUtil.encrypt(context, password).trim();
            show("encrypt " + password, encrypted + ", decrypt -> " + EncryptUtil.decrypt(context, encrypted));
        }
        Account account = new Account("bob@example.com", "com.example.mail");
        Bundle userData = new Bundle();
        userData.putString(GAMSAccountUtil.ACCOUNT_DISPLAY_NAME, "Bob at work");
        AccountManager.get(context).addAccountExplicitly(account, null, userData);
        show("display name of " + account.name, GAMSAccountUtil.getDisplayName(context, account));
        for (String action : new String[] {"com.amazon.dcp.sso.action.account.added", "com.amazon.dcp.sso.action.account.removed"}) {
            show(action, AmazonDeviceRegistrationHelper.getRegistrationStatus(context, new Intent(action)));
        }
        Settings.Secure.putInt(context.getContentResolver(), GlobalControlSettingsProvider.PIN_ON, 1);
        for (int allowed = 0; allowed <= 1; allowed++) {
            Settings.Secure.putInt(context.getContentResolver(), GlobalControlSettingsProvider.PERMISSION_PREFIX + MESSAGING, allowed);
            Intent enabled = new Intent("com.lab126.settings.PARENTAL_CONTROLS_ENABLED").putExtra(VALUE, true);
            show("controls enabled, PIN on, messaging allowed " + allowed, ParentalControlHelper.getBlockedStatus(context, enabled));
        }
        Intent changed = new Intent("com.lab126.settings.PARENTAL_CONTROLS_SETTINGS_CHANGED")
                .putExtra("com.lab126.settings.PERMISSION_NAME", MESSAGING).putExtra(VALUE, false);
        show("settings changed, messaging not allowed", ParentalControlHelper.getBlockedStatus(context, changed));
        String list = "Ann <ann@example.com>, not-an-address, \"Bob, Jr.\" <bob@example.org>, c@example.net";
        ContactEntry[] entries = ContactEntry.parse(list);
        show("parse " + list, entries.length + " addresses: " + ContactEntry.toString(entries));
        String packed = ContactEntry.pack(entries);
        show("packed (delimiters as | and /)", packed.replace('\u0001', '|').replace('\u0002', '/'));
        show("unpacked", ContactEntry.toString(ContactEntry.unpack(packed)));
    }

    private static void show(String what, Object result) {
        System.out.println(what + " -> " + result);
    }
}
