/*
 * Holds one list of KnowLedgeEntity. The field has package access, so code in this package can
 * read or replace it without the accessors.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

/**
 * 知识
 */

public class KnowledgeDao {
    List<KnowLedgeEntity> knowLedgeEntityList;

    public List<KnowLedgeEntity> getKnowLedgeEntityList() {
        return knowLedgeEntityList;
    }

    public void setKnowLedgeEntityList(List<KnowLedgeEntity> knowLedgeEntityList) {
        this.knowLedgeEntityList = knowLedgeEntityList;
    }
}
