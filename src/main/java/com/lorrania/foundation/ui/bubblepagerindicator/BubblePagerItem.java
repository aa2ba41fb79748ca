/*
 * Empty final generic class; its type parameter T is unused here.
 */
package com.lorrania.foundation.ui.bubblepagerindicator;

public final class BubblePagerItem<T> {
}
