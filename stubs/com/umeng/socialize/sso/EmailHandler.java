package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's email handler (see UMSsoHandler).
 */
public class EmailHandler extends UMSsoHandler {
}
