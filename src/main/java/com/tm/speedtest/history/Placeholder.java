/*
 * Empty package-private class; each HistoryEntry construction creates one instance.
 */
package com.tm.speedtest.history;

class Placeholder
{	
}
