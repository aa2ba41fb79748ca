/*
 * Turns one element of type E into a Message2.
 */
package com.tm.message;

public interface MessageConverter<E> {

    Message2 convert(E element);

}
