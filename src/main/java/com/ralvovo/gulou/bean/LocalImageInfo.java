/*
 * Record for a local image whose equality depends on imagePath and whose natural order puts the
 * newest dateModified first.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 本地图片信息
 */

public class LocalImageInfo implements Serializable, Comparable<LocalImageInfo> {
    public String imageId;
    public String imagePath;
    public String dateModified;
    public boolean isSelected = false;

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalImageInfo) {
            LocalImageInfo temp = (LocalImageInfo) o;
            // Equality is by path alone, so two records for the same file with different ids or
            // selection flags are equal.
            return (imagePath.equals(temp.imagePath));
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash uses the same imagePath that equals compares, with 0 for a null path, so equal
        // records land in the same bucket.
        return imagePath == null ? 0 : imagePath.hashCode();
    }


    @Override
    public int compareTo(LocalImageInfo another) {
        // A null dateModified counts as 0, and text that is not a number makes Long.valueOf throw
        // NumberFormatException.
        long t1 = dateModified == null ? 0 : Long.valueOf(dateModified);
        long t2 = another.dateModified == null ? 0 : Long.valueOf(another.dateModified);
        // This gives descending order: with t1 = 100 and t2 = 200 it returns 1, so this record
        // sorts after the newer one.
        return t1 == t2 ? 0 : (t2 > t1 ? 1 : -1);

    }
}
