// Stand-in for the Tealium SDK's listener base type (see com.tealium.library.Tealium).
package com.tealium.internal.listeners;

public interface EventListener {
}
