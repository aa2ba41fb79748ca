/*
 * Abstract AsyncWork observer of TreeMap results keyed by long, holding QOSBreakdown values.
 */
package com.tm.monitoring;

import com.tm.scheduling.AsyncWork;

import java.util.TreeMap;

abstract class BreakdownCallback implements AsyncWork.Observer2<TreeMap<Long, QOSBreakdown>> {

}
