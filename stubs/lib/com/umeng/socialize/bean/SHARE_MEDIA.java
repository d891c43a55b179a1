package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's SHARE_MEDIA, written from this app's calls: the platforms the app offers. */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, QZONE
}
