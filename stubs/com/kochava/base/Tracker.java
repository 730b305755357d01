// Stand-in for the Kochava attribution SDK, which no registry here serves. There is no attribution
// server to ask: the tracker keeps its configuration, the events sent and the identity links in
// memory, knows no install referrer and reports an empty attribution. Only the members the app calls.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static Configuration configuration;
    private static final List<Event> sent = new ArrayList<>();
    private static final Map<String, String> identityLinks = new LinkedHashMap<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    public static synchronized boolean isConfigured() {
        return configuration != null && configuration.appGuid != null;
    }

    public static synchronized void sendEvent(Event event) {
        if (isConfigured()) {
            sent.add(event);
        }
    }

    public static synchronized void setIdentityLink(IdentityLink link) {
        identityLinks.putAll(link.values);
    }

    /** The attribution the server has given; with no server there is none. */
    public static String getAttribution() {
        return "";
    }

    public static InstallReferrer getInstallReferrer() {
        return new InstallReferrer("");
    }

    public static final class Configuration {
        final Context context;
        String appGuid;
        AttributionUpdateListener listener;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Configuration setLogLevel(int level) {
            logLevel = level;
            return this;
        }
    }

    public static final class Event {
        final String name;
        final Map<String, Object> custom = new LinkedHashMap<>();

        public Event(String name) {
            this.name = name;
        }

        public Event addCustom(String key, String value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, long value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, double value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, boolean value) {
            custom.put(key, value);
            return this;
        }

        public Event addCustom(String key, Date value) {
            custom.put(key, value);
            return this;
        }
    }

    public static final class IdentityLink {
        final Map<String, String> values = new LinkedHashMap<>();

        public IdentityLink add(String key, String value) {
            values.put(key, value);
            return this;
        }
    }

    public static final class InstallReferrer {
        public final String referrer;

        InstallReferrer(String referrer) {
            this.referrer = referrer;
        }
    }
}
