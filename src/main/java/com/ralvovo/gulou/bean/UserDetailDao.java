/*
 * Wraps one list of UserDetailEntity. The field is null until set, and the getter returns the same
 * reference.
 */
package com.ralvovo.gulou.bean;

import java.util.List;

public class UserDetailDao {

    private List<UserDetailEntity> userDetailEntityList;

    public List<UserDetailEntity> getUserDetailEntityList() {
        return userDetailEntityList;
    }

    public void setUserDetailEntityList(List<UserDetailEntity> userDetailEntityList) {
        this.userDetailEntityList = userDetailEntityList;
    }
}
