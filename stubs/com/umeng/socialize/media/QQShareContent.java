package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QQ share content (see BaseShareContent).
 */
public class QQShareContent extends BaseShareContent {
}
