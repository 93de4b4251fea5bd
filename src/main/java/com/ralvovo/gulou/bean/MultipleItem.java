/*
 * One row of a multi-type list. It implements the adapter library's MultiItemEntity, so
 * getItemType picks the row's view type. Each constructor records the type constant and a
 * spanSize, and may add one payload object while every other payload field stays null. A binder
 * therefore has to read the payload that matches the row's type. The type is fixed when the row is
 * built, while the span, content and some payloads have setters.
 */
package com.ralvovo.gulou.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MultipleItem implements MultiItemEntity {

    /**
     * View-type ids from 1 to 10, which getItemType returns as given.
     */
    public static final int TOPBANNER=1;
    public static final int FUNCTIONLIST=2;
    public static final int TOPIC=3;
    public static final int KNOWLEDGE=4;
    public static final int VIPSERVICE=5;
    public static final int SOICAL_LABEL=6;
    public static final int SOICAL =7;
    public static final int VISIT=8;
    public static final int USER_TOPIC=9;
    public static final int USER_COURSE=10;

    /**
     * These two reuse the values 9 and 10 of USER_TOPIC and USER_COURSE, so within one adapter
     * rows built with either name of the same number map to the same view type.
     */
    public static final int SERVICE_HEAD_VIEW=9;
    public static final int SERVICE_RECYCLER=10;
    /**
     * Span sizes kept as spanSize and returned by getSpanSize; they are plain ints with no range
     * check.
     */
    public static final int IMG_SPAN_SIZE = 1;
    public static final int IMG_TEXT_SPAN_SIZE_MIN = 2;
    public static final int IMG_TEXT_SPAN_SIZE = 4;
    public static final int TEXT_SPAN_SIZE = 3;

    /**
     * itemType has no setter, so it stays at its construction value for the row's whole life.
     */
    private int itemType;
    private int spanSize;
    private String content;
    private KnowLedgeEntity knowLedgeEntity;
    private BannerDao mBannerDao;
    private KnowledgeDao mKnowledgeDao;
    private TopicEntity topicEntity;
    private SocialDao mSocialDao;
    private UserDetailDao mUserDetailDao;
    private List<VisitEntity> visitEntities;
    private SocialEntity socialEntity;
    private FunctionListDao mFunctionListDao;


    public FunctionListDao getmFunctionListDao() {
        return mFunctionListDao;
    }

    public void setmFunctionListDao(FunctionListDao mFunctionListDao) {
        this.mFunctionListDao = mFunctionListDao;
    }

    /**
     * The overloads differ only in the third parameter's type, so passing a literal null there
     * does not compile unless it is cast to one of those types.
     */
    public MultipleItem(int itemType, int spanSize, FunctionListDao functionListDao) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.mFunctionListDao=functionListDao;
    }


    public MultipleItem(int itemType, int spanSize, List<VisitEntity> visitEntities) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.visitEntities=visitEntities;
    }

    public MultipleItem(int itemType, int spanSize, TopicEntity topicEntity) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.topicEntity=topicEntity;
    }

    public MultipleItem(int itemType, int spanSize, SocialDao socialDao) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.mSocialDao=socialDao;
    }
    public MultipleItem(int itemType, int spanSize, UserDetailDao userDetailDao) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.mUserDetailDao=userDetailDao;
    }
    /**
     * 头部item
     */
    public MultipleItem(int itemType, int spanSize, String content) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.content = content;
    }


    public MultipleItem(int itemType, int spanSize, BannerDao bannerDao) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.mBannerDao = bannerDao;
    }

    public MultipleItem(int itemType, int spanSize, KnowledgeDao mKnowledgeDao) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.mKnowledgeDao = mKnowledgeDao;
    }

    public MultipleItem(int itemType, int spanSize, KnowLedgeEntity mKnowLedgeEntity) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.knowLedgeEntity = mKnowLedgeEntity;
    }

    /**
     * Builds a row with a type and span but no payload.
     */
    public MultipleItem(int itemType, int spanSize) {
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    /**
     * Returns the span recorded at construction or by setSpanSize.
     */
    public int getSpanSize() {
        return spanSize;
    }
    public BannerDao getmBannerDao() {
        return mBannerDao;
    }

    public void setmBannerDao(BannerDao mBannerDao) {
        this.mBannerDao = mBannerDao;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Required by MultiItemEntity; the value returned here decides which layout the adapter binds
     * for this row.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public KnowledgeDao getmKnowledgeDao() {
        return mKnowledgeDao;
    }

    public void setmKnowledgeDao(KnowledgeDao mKnowledgeDao) {
        this.mKnowledgeDao = mKnowledgeDao;
    }

    public SocialDao getmSocialDao() {
        return mSocialDao;
    }

    public void setmSocialDao(SocialDao mSocialDao) {
        this.mSocialDao = mSocialDao;
    }
}
