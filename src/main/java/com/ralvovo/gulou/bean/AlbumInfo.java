/*
 * Plain holder for one photo album's id, name, photo count and images.
 */
package com.ralvovo.gulou.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */

public class AlbumInfo {
    public String id;// 相册ID
    public String albumName;// 相册名称
    /**
     * count is a separate field, and nothing here keeps it equal to imageList.size().
     */
    public int count = 0;// 该相册内相片数量
    public List<LocalImageInfo> imageList = new ArrayList<>();
}
