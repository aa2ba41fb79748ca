/*
 * Final event class with no state; it holds no data.
 */
package com.ixvoza.mCare.events;

public final class EmptyEventO {
}
