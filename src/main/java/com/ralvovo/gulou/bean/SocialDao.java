/*
 * Wraps one list of SocialEntity. The list is null until set, and the getter returns the stored
 * reference.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

public class SocialDao {
    private List<SocialEntity> socialEntityList;

    public List<SocialEntity> getSocialEntityList() {
        return socialEntityList;
    }

    public void setSocialEntityList(List<SocialEntity> socialEntityList) {
        this.socialEntityList = socialEntityList;
    }
}
