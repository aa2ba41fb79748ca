package com.ixvoza.netperform.data;

import com.tm.monitoring.MonitorManager;
import com.tm.util.SharePointEntry;
import com.tm.util.logging.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.NetPerformException;

import java.util.regex.Pattern;

/**
 * The class DataCollector provides the possibility to add custom data.
 * <p>
 */
public class DataCollector
{
    /**
     * The pattern alone also matches an empty string; empty keys are rejected before this call.
     * Examples: "net.rssi2" matches, while "Net" and "a-b" do not.
     */
    private static boolean isValidKey(final String key)
    {
        try
        {
            return Pattern.compile("[a-z0-9.]*").matcher(key).matches();
        }
        catch (Exception e)
        {
            throw new NetPerformException("invalid character: " + e.getMessage());
        }
    }

    /**
     * Add payload to next measurement.
     * The value will be trimmed.
     * <p>
     * The <code>key</code> must not be null.
     * <code>Collection</code> must be active for the data to be added.
     * The <code>key</code> must only contain characters from the following ASCII subset: [a-z] [0-9] [.].
     * <code>message</code> must not be <code>null</code>
     *
     * @param key unique key
     * @param message comment
     *
     * @return <code>true</code> if everything is successful.
     * <code>false</code> if collection is deactivated.
     *
     * @throws NetPerformException if <code>key</code> or <code>message</code> is empty, the key is
     * invalid or the data can not be stored.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean addCustomData(String key, String message) throws NetPerformException
    {
        final long t0 = ApiLogger.currentTime();

        // While inactive or while processing is disabled, false is returned before any argument
        // check, so invalid arguments go unreported. A null provider does not block collection.
        if (!NetPerformContext.isActive() || (MonitorManager.getPermissionProvider() != null && !MonitorManager.getPermissionProvider().isExtDataEnabled()))
        {
            ApiLogger.recordCallSpan("DataCollector", "addCustomDataToNextMessage", "collection disabled", t0, ApiLogger.currentTime());
            return false;
        }

        if (key == null || key.length() < 1)
        {
            ApiLogger.recordCallSpan("DataCollector", "addCustomDataToNextMessage", "empty key", t0, ApiLogger.currentTime());
            throw new NetPerformException("key must not be null and length has to be > 0");
        }

        if (!isValidKey(key))
        {
            ApiLogger.recordCallSpan("DataCollector", "addCustomDataToNextMessage", "invalid key = " + key, t0, ApiLogger.currentTime());
            throw new NetPerformException("Invalid character in key. The key must only contain characters from the following ASCII subset: [a-z] [0-9] [.]");
        }

        if (message == null || message.length() < 1)
        {
            ApiLogger.recordCallSpan("DataCollector", "addCustomDataToNextMessage", "empty message", t0, ApiLogger.currentTime());
            throw new NetPerformException("message must not be null and length has to be > 0");
        }

        try
        {
            final SharePointEntry spe = new SharePointEntry();
            // Keys are stored under an "ext." prefix, so key "net.type" is stored as
            // "ext.net.type".
            spe.key = "ext." + key;
            // Trimming happens after the emptiness check, so a message of "  " passes validation
            // and is stored as "".
            spe.value = message.trim();
            spe.persist();
        }
        catch (Exception e)
        {
            MonitorManager.reportException(e);
            // The storage failure is reported, then rethrown carrying only the original message.
            throw new NetPerformException(e.getMessage());
        }
        finally
        {
            // The logged length is that of the untrimmed message.
            ApiLogger.recordCallSpan("DataCollector", "addCustomDataToNextMessage", "length=" + message.length(), t0, ApiLogger.currentTime());
        }
        
        return true;
    }

    /**
     * Method to detect activation status.
     * <p>
     *

     * @return <code>true</code> if collection is activated.  <code>false</code> otherwise.
     * <p>

     */
    @SuppressWarnings("UnusedDeclaration")
    public static boolean isCollectionActive()
    {
        return MonitorManager.getPermissionProvider() == null || MonitorManager.getPermissionProvider().isExtDataEnabled();
    }

}
