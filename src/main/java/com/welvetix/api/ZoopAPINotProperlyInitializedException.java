package com.welvetix.api;

/**
 * Thrown while an item the SDK needs (marketplace, seller or publishable key) was not given.
 */
public class ZoopAPINotProperlyInitializedException extends Exception {

    public ZoopAPINotProperlyInitializedException(String missingItem) {
        super(missingItem);
    }
}
