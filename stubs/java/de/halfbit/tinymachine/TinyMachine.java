// Replacement for the TinyMachine library (de.halfbit:tinymachine is not served): a small state
// machine that calls the @StateHandler methods of one handler object. transitionTo runs the exit
// handlers of the current state, then the entry handlers of the new one; fireEvent hands an event to
// the event handlers of the current state. Handlers of STATE_ANY run for every state.
package de.halfbit.tinymachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TinyMachine {

    private final Object handler;
    private final List<Method> methods = new ArrayList<>();
    private int currentState;

    public TinyMachine(Object handler, int initialState) {
        this.handler = handler;
        this.currentState = initialState;
        for (Class<?> type = handler.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(StateHandler.class)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void transitionTo(int state) {
        dispatch(StateHandler.Type.ON_EXIT, null);
        currentState = state;
        dispatch(StateHandler.Type.ON_ENTRY, null);
    }

    public void fireEvent(Object event) {
        dispatch(StateHandler.Type.ON_EVENT, event);
    }

    private void dispatch(int type, Object event) {
        final int state = currentState;
        for (Method method : methods) {
            if (currentState != state) {
                // A handler moved the machine on: the new state's handlers have already run.
                return;
            }
            StateHandler annotation = method.getAnnotation(StateHandler.class);
            if (annotation.type() != type
                    || (annotation.state() != state && annotation.state() != StateHandler.STATE_ANY)) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            int next = 0;
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == TinyMachine.class) {
                    arguments[i] = this;
                } else if (next++ == 0 && type == StateHandler.Type.ON_EVENT) {
                    arguments[i] = event;
                }
            }
            if (type == StateHandler.Type.ON_EVENT && parameters.length > 0 && event != null
                    && parameters[0] != TinyMachine.class && !parameters[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(handler, arguments);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
