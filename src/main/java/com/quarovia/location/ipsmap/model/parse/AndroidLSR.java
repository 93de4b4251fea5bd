/*
 * Parse subclass for AndroidLSR rows; each getter reads one column and returns null when the row
 * lacks it.
 */
package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * 一个建筑的安卓定位数据包，文件存在 file 里
 */
@ParseClassName("AndroidLSR")
public class AndroidLSR extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public ParseFile getFileObject() {
        return getParseFile("file");
    }
}
