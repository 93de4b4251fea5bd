/*
 * Runnable that delivers a GuideStep bound at creation to
 * NavigationRoutingListener.handleRunWithService, along with its owner.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.service.GuideStep;

final class RunWithServiceBridge26 implements Runnable {
    private final NavigationRoutingListener owner;
    /**
     * The same GuideStep reference is passed on every run, and the bridge neither copies it nor
     * checks it for null.
     */
    private final GuideStep service;

    private RunWithServiceBridge26(final NavigationRoutingListener owner, final GuideStep service) {
        this.owner = owner;
        this.service = service;
    }

    public static Runnable create(final NavigationRoutingListener owner, final GuideStep service) {
        return new RunWithServiceBridge26(owner, service);
    }

    @Override
    public void run() {
        NavigationRoutingListener.handleRunWithService(owner, service);
    }
}
