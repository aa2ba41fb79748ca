// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

public interface AnyClient {
}
