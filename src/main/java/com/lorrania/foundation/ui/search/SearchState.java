/*
 * A final class with no members beyond the implicit no-argument constructor.
 */
package com.lorrania.foundation.ui.search;

public final class SearchState {
}
