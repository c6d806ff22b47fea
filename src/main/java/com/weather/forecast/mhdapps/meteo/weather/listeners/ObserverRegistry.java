package com.weather.forecast.mhdapps.meteo.weather.listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners of one event. notifyChanged hands every registered listener to the event's
 * dispatcher, which calls each callback of that event.
 */
public class ObserverRegistry<T> {

    public interface Event<T> {
        void dispatch(T listener);
    }

    private final List<T> listeners = new ArrayList<>();
    private final Event<T> event;

    public ObserverRegistry(Event<T> event) {
        this.event = event;
    }

    public void register(T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates over a copy, so a callback may unregister itself.
     */
    public void notifyChanged() {
        for (T listener : new ArrayList<>(listeners)) {
            event.dispatch(listener);
        }
    }
}
