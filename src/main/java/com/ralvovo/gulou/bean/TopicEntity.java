package com.ralvovo.gulou.bean;

/**
 * 首页"话题"行的占位数据：这一行只显示固定的布局，没有字段。
 */
public class TopicEntity {
}
