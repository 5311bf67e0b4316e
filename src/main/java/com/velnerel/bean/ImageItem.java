package com.velnerel.bean;

/**
 * 相册（ImageBucket）里的一张图片。除 ImageBucket 的列表类型外没有用到它的地方，所以没有字段。
 */
public class ImageItem {
}
