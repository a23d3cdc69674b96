package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's Qzone share content (see BaseShareContent).
 */
public class QZoneShareContent extends BaseShareContent {
}
