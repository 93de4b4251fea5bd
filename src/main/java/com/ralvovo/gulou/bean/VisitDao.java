/*
 * Wraps one list of VisitEntity. The list is null until set, and the getter returns that
 * reference.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

public class VisitDao {
    private List<VisitEntity> mVisitEntities;

    public List<VisitEntity> getmVisitEntities() {
        return mVisitEntities;
    }

    public void setmVisitEntities(List<VisitEntity> mVisitEntities) {
        this.mVisitEntities = mVisitEntities;
    }
}
