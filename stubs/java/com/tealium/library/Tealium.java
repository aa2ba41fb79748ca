// Stand-in for the Tealium tag-management SDK (not served): named instances that keep their
// persistent data (SharedPreferences per instance) and volatile data, build a Dispatch for each
// tracked event or view, let the validators hold it in the queue and tell the send listeners when it
// goes out. No tag-management server is reached: sent dispatches are kept in memory. Only the members
// the app calls.
package com.tealium.library;

import android.app.Application;
import android.content.SharedPreferences;

import com.tealium.internal.data.Dispatch;
import com.tealium.internal.listeners.DispatchSendListener;
import com.tealium.internal.listeners.EventListener;
import com.tealium.remotecommands.RemoteCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tealium {

    private static final Map<String, Tealium> INSTANCES = new ConcurrentHashMap<>();

    private final Config config;
    private final DataSources dataSources;
    private final Map<String, RemoteCommand> remoteCommands = new HashMap<>();
    private final List<Dispatch> queue = new ArrayList<>();
    private final List<Dispatch> sent = new ArrayList<>();

    private Tealium(String name, Config config) {
        this.config = config;
        this.dataSources = new DataSources(config.application.getSharedPreferences("tealium." + name, 0));
    }

    public static Tealium createInstance(String name, Config config) {
        Tealium instance = new Tealium(name, config);
        INSTANCES.put(name, instance);
        return instance;
    }

    public static Tealium getInstance(String name) {
        return name == null ? null : INSTANCES.get(name);
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public void addRemoteCommand(RemoteCommand command) {
        remoteCommands.put(command.getCommandName(), command);
    }

    public RemoteCommand getRemoteCommand(String name) {
        return remoteCommands.get(name);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        track("link", "tealium_event", eventName, data);
    }

    public void trackView(String viewName, Map<String, ?> data) {
        track("view", "screen_title", viewName, data);
    }

    /** The dispatches sent so far, the held ones included once they went out. */
    public synchronized List<Dispatch> getSentDispatches() {
        return new ArrayList<>(sent);
    }

    private synchronized void track(String type, String nameKey, String name, Map<String, ?> data) {
        Dispatch dispatch = new Dispatch();
        dispatch.putAll(dataSources.persistent.getAll());
        dispatch.putAll(dataSources.volatileData);
        if (data != null) {
            dispatch.putAll(data);
        }
        dispatch.put("tealium_event_type", type);
        dispatch.put(nameKey, name);
        queue.add(dispatch);
        List<Dispatch> held = new ArrayList<>();
        for (Dispatch queued : queue) {
            boolean hold = false;
            for (DispatchValidator validator : config.dispatchValidators) {
                hold |= validator.shouldQueue(queued, false);
            }
            if (hold) {
                held.add(queued);
            } else {
                for (EventListener listener : config.eventListeners) {
                    if (listener instanceof DispatchSendListener) {
                        ((DispatchSendListener) listener).onDispatchSend(queued);
                    }
                }
                sent.add(queued);
            }
        }
        queue.clear();
        queue.addAll(held);
    }

    public static final class Config {
        private final Application application;
        private final String accountName;
        private final String profileName;
        private final String environmentName;
        private final List<EventListener> eventListeners = new ArrayList<>();
        private final List<DispatchValidator> dispatchValidators = new ArrayList<>();
        private String overrideTagManagementUrl;

        private Config(Application application, String accountName, String profileName, String environmentName) {
            this.application = application;
            this.accountName = accountName;
            this.profileName = profileName;
            this.environmentName = environmentName;
        }

        public static Config create(Application application, String accountName, String profileName, String environmentName) {
            return new Config(application, accountName, profileName, environmentName);
        }

        public List<EventListener> getEventListeners() {
            return eventListeners;
        }

        public List<DispatchValidator> getDispatchValidators() {
            return dispatchValidators;
        }

        public Config setOverrideTagManagementUrl(String url) {
            overrideTagManagementUrl = url;
            return this;
        }

        public String getOverrideTagManagementUrl() {
            return overrideTagManagementUrl;
        }
    }

    public static final class DataSources {
        private final SharedPreferences persistent;
        private final Map<String, Object> volatileData = new ConcurrentHashMap<>();

        DataSources(SharedPreferences persistent) {
            this.persistent = persistent;
        }

        public SharedPreferences getPersistentDataSources() {
            return persistent;
        }

        public Map<String, Object> getVolatileDataSources() {
            return volatileData;
        }
    }

    /** The dispatches the validators hold (not sent yet). */
    public synchronized List<Dispatch> getQueuedDispatches() {
        return new ArrayList<>(queue);
    }
}
