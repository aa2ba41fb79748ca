/*
 * A grouping key that wraps one CellIdentity2. Its hash is computed once in the constructor from
 * the identity's hashCode, or 0 for null. Equality needs exactly the same class and equal
 * identities, with two null identities counting as equal. handleMessage writes the identity under
 * "cellIdentity".
 */
package com.tm.util.aggregation;

import com.tm.cell.rocellidentity.CellIdentity2;
import com.tm.message.Message2;

public class CellAggregationKey implements AggregationKey {

    private final CellIdentity2 cellIdentity;
    private final int hash;

    public CellAggregationKey(CellIdentity2 cellIdentity){
        this.cellIdentity = cellIdentity;
        this.hash = computeHash();
    }

    private int computeHash(){
        return cellIdentity != null ? cellIdentity.hashCode() : 0;
    }

    @Override
    public void handleMessage(Message2 message) {
        message.putElement("cellIdentity", cellIdentity);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || CellAggregationKey.class != obj.getClass())
            return false;
        CellAggregationKey that = (CellAggregationKey) obj;
        return
            (cellIdentity != null ? cellIdentity.equals(that.cellIdentity) : that.cellIdentity == null);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
