/*
 * Validates a caller's list of tariff items, drops duplicates and sends the survivors as one
 * encoded payload in a tariff request. addTariffInformation checks that data collection is active,
 * checks the list size, then calls removeDuplicates and sendTariffs in that order. Any exception
 * along that path is logged and reported as false.
 */
package com.ixvoza.netperform.tariff;

import androidx.annotation.NonNull;

import com.sdk.manager.NetPerformManager;
import com.sdk.request.TariffRequest;
import com.ixvoza.netperform.NetPerformContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Register tariff information data.
 */
public class TariffCollector {

    /**
     * Adds tariff information to be sent.
     * If there are more than 10 elements or collection is null or empty - is ignored.
     */
    public static boolean addTariffInformation(@NonNull List<TariffInfo> items)
    {
        if (!NetPerformContext.isDataCollectionActive()) return false;

        // Accepts 1 to 10 items; the limit is checked before duplicates are removed, so 11 items
        // with repeats are still refused.
        if (items == null || items.isEmpty() || items.size() > 10) return false;

        try
        {
            List<TariffInfo> distinctItems = removeDuplicates(items);

            sendTariffs(distinctItems);
            return true;
        }
        catch (Exception ex)
        {
            NetPerformManager.logException(ex);
            return false;
        }
    }

    @NonNull
    private static List<TariffInfo> removeDuplicates(@NonNull List<TariffInfo> items)
    {
        List<TariffInfo> distinctItems = new ArrayList<TariffInfo>(items.size());

        for (TariffInfo item : items)
        {
            // contains relies on TariffInfo.equals, which ignores billing dates, so of two items
            // differing only in dates the first is kept; first-appearance order is preserved.
            if (!distinctItems.contains(item))
            {
                distinctItems.add(item);
            }
        }
        return distinctItems;
    }

    private static void sendTariffs(List<TariffInfo> itens) throws Exception {

        StringBuilder strBuilder = new StringBuilder(128);

        // Each item is wrapped as e<idx>{...}, so two items give e0{...}e1{...}; indices count
        // distinct items only.
        int idx = 0; // index prefix for request item
        for (TariffInfo item : itens)
        {
            strBuilder.append("e").append(String.valueOf(idx)).append("{");
            item.appendTo(strBuilder);
            strBuilder.append("}");

            idx++;
        }

        TariffRequest request = new TariffRequest();
        request.type = "ti";
        request.payload = strBuilder.toString();
        request.send();
    }
}
