// Replacement for the TinyMachine library (de.halfbit:tinymachine is not served): marks a method of
// the handler object as the handler of one state (or of any state) for entry, exit or events.
package de.halfbit.tinymachine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StateHandler {
    /** A handler of this state runs in every state. */
    int STATE_ANY = Integer.MIN_VALUE;

    int state();

    /** One of {@link Type}. */
    int type() default Type.ON_EVENT;

    final class Type {
        public static final int ON_ENTRY = 0;
        public static final int ON_EXIT = 1;
        public static final int ON_EVENT = 2;

        private Type() {
        }
    }
}
