package com.lorrania.foundation.vo;

/**
 * Wraps a value that can be consumed only once; later calls to {@link #consume()} return null.
 */
public final class SingleEvent<T> {
	private final T data;
	private boolean handled;
	
	public SingleEvent(T data) {
		this.data = data;
	}
	
	public final T consume() {
		T value;
		
		// A null payload looks the same as an already consumed event, since both return null.
		if (handled) {
			value = null;
		} else {
			handled = true;
			value = data;
		}
		
		return value;
	}
}
