/*
 * Parse subclass for LocationShare rows, exposing only groupId, which reads as null when missing.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * 位置共享群里的一个成员，groupId 是 4 位加入码
 */
@ParseClassName("LocationShare")
public class LocationShare extends ParseObject {

    public String getGroupId() {
        return getString("groupId");
    }
}
