package com.ralvovo.gulou.bean;

/**
 * 服务详情页的一条评论；这一行只显示固定的布局，没有字段。
 */
public class CommentEntity {
}
