package com.ixvoza.netperform;

import com.tm.configuration.ConfigLoader;
import com.tm.monitoring.MonitorManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * The app's package has no built-in (encrypted) configuration, so the SDK's start in
 * MCareApplication ends at "no configuration". The tests hand it a plain one through the code's
 * own parser (ConfigLoader.parseAndValidate) and then run NetPerformContext.init(), as the
 * constructor would have.
 */
public final class PlainConfig {

    public static JSONObject json(int port) throws Exception {
        String local = "http://127.0.0.1:" + port;
        return new JSONObject()
                .put("header.os", "android").put("header.version", 3)
                .put("core.config.id", 1).put("core.config.sdk.compat", "9.0")
                .put("core.lz.01", local).put("core.url.cfg", local).put("core.url.cfg.speedtest", local)
                .put("core.conntest.url", local + "/favicon.ico");
    }

    /** Starts the SDK on the given configuration; the instance of an earlier test goes first. */
    public static MonitorManager start(JSONObject json) throws Exception {
        ReflectionHelpers.setStaticField(MonitorManager.class, "instance", null);
        MonitorManager.init(RuntimeEnvironment.getApplication(), ConfigLoader.parseAndValidate(json));
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        ((NetPerformContext) unsafe.allocateInstance(NetPerformContext.class)).init();
        return MonitorManager.getInstance();
    }
}
