/*
 * Runnable that calls updateMarkerSelection on its owner on every run.
 */
package com.quarovia.ipsmap.ui.activity;

final class ProjectsRefreshBridge implements Runnable {
    private final IpsMapAllProjectsActivity owner;

    private ProjectsRefreshBridge(final IpsMapAllProjectsActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(final IpsMapAllProjectsActivity owner) {
        return new ProjectsRefreshBridge(owner);
    }

    @Override
    public void run() {
        // This is called on the instance rather than through a static handler, so a null owner
        // throws NullPointerException here.
        owner.updateMarkerSelection();
    }
}
