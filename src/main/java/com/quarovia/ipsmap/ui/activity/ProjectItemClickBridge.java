/*
 * Item click listener for the all-projects list that hands the owner, the captured project list
 * and the clicked position to onProjectItemClick.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.adapter.OnItemClickListener;

import java.util.List;

final class ProjectItemClickBridge implements OnItemClickListener {
    private final IpsMapAllProjectsActivity owner;
    /**
     * Holds the very list passed to create, so later changes to that list are seen at click time.
     */
    private final List projects;

    private ProjectItemClickBridge(final IpsMapAllProjectsActivity owner, final List projects) {
        this.owner = owner;
        this.projects = projects;
    }

    public static OnItemClickListener create(final IpsMapAllProjectsActivity owner, final List projects) {
        return new ProjectItemClickBridge(owner, projects);
    }

    @Override
    public void onItemClick(final int position) {
        IpsMapAllProjectsActivity.onProjectItemClick(owner, projects, position);
    }
}
