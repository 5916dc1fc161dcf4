/*
 * Holds one service object and returns it from getService, so a same-process client can call it
 * directly.
 */
package com.brirenex.lagugheayoubi;

import android.os.Binder;

/**
 * Hands a bound client the service itself, within this process.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
