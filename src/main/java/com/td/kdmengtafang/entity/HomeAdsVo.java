package com.td.kdmengtafang.entity;

/**
 * 首页广告：标题、链接、图片（字段均继承自 WebInfoVo）
 */
public class HomeAdsVo extends WebInfoVo {
}
