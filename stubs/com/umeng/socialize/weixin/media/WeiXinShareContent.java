package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's WeChat-friend share content (see BaseShareContent).
 */
public class WeiXinShareContent extends BaseShareContent {
}
