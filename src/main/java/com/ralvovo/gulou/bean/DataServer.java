/*
 * Static source of placeholder list data for list screens. getSampleData builds plain entity
 * lists, and getData builds MultipleItem rows typed as KNOWLEDGE. The class is never instantiated;
 * callers use the static methods directly.
 */
package com.ralvovo.gulou.bean;

import java.util.ArrayList;
import java.util.List;

public class DataServer {
    private static final String CYM_CHAD = "SampleUser";
    private static final String HTTPS_AVATARS1_GITHUBUSERCONTENT_COM_LINK = "https://avatars.example/u/sample-user";
    /**
     * The private constructor blocks instances, so every member is reached statically.
     */
    private DataServer() {
    }

    /**
     * Each pass adds a new default KnowLedgeEntity, so lenth 3 gives three distinct objects; a
     * lenth of 0 or less returns an empty list.
     */
    public static List<KnowLedgeEntity> getSampleData(int lenth) {
        List<KnowLedgeEntity> list = new ArrayList<>();
        for (int i = 0; i < lenth; i++) {
            KnowLedgeEntity status = new KnowLedgeEntity();
            list.add(status);
        }
        return list;
    }

    /**
     * 获取动态开list
     */
    public static List<MultipleItem> getMultipleItemData(List<String> urls) {
        List<MultipleItem> list = new ArrayList<>();
        BannerEntity bannerEntity = new BannerEntity();
        bannerEntity.setImgUrls(urls);
        for (int i = 0; i <= 4; i++) {}
        return list;
    }

    /**
     * Builds five rows with span IMG_SPAN_SIZE that all point at the one knowLedgeEntity made
     * here, so a change to that entity shows in all five rows.
     */
    public static List<MultipleItem> getData() {
        List<MultipleItem> data = new ArrayList<>();
        KnowLedgeEntity knowLedgeEntity = new KnowLedgeEntity();
        for (int i = 0; i < 5; i++) {
            data.add(new MultipleItem(MultipleItem.KNOWLEDGE,
                    MultipleItem.IMG_SPAN_SIZE,knowLedgeEntity));
        }
        return data;
    }

}
