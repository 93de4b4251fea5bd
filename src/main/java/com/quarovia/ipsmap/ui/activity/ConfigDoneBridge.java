/*
 * Hands a Parse config fetch result to the all-projects activity, adding the owner and a position
 * fixed when the bridge was created.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

final class ConfigDoneBridge implements ConfigCallback {
    private final IpsMapAllProjectsActivity owner;
    private final int position;

    private ConfigDoneBridge(final IpsMapAllProjectsActivity owner, final int position) {
        this.owner = owner;
        this.position = position;
    }

    public static ConfigCallback create(final IpsMapAllProjectsActivity owner, final int position) {
        return new ConfigDoneBridge(owner, position);
    }

    @Override
    public void done(final ParseConfig config, final ParseException e) {
        // Parse calls this with a null e on success, and both config and e are forwarded
        // unchecked.
        IpsMapAllProjectsActivity.onConfigDone(owner, position, config, e);
    }
}
