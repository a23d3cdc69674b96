/*
 * Sets up the Umeng social share service with one title, text, image and link, then opens its
 * share panel. The constructor only stores these values, and all the work happens in show().
 * show() builds one image from the image URL and sets default text and media. It then registers
 * handlers for QQ, QZone, email, WeChat friends and moments, Yixin and its circle, and Laiwang and
 * its dynamic feed. It also attaches content objects for QQ, QZone and both WeChat targets. The
 * last step opens the panel, so every handler and content object is in place first.
 */
package com.obvitec.juyantickets.kit;

import android.app.Activity;

import com.obvitec.juyantickets.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.laiwang.controller.UMLWHandler;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;

public class SocialShare {
	private String mytitle;
	private String mycontent;
	private String myimgurl;
	private String mytargeturl;
	private Activity SocialShareActivity=null;
    /**
     * Controller obtained from the factory under the fixed descriptor "com.umeng.share" when each
     * instance is created.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    public SocialShare(Activity activity,String title,String content,String imgurl,String targeturl){
    	SocialShareActivity=activity;
    	mytitle=title;
    	mycontent=content;
    	myimgurl=imgurl;
    	mytargeturl=targeturl;
    }
    public void show(){
    	 UMImage localimg = null;
	    //设置分享内容
			localimg = new UMImage(SocialShareActivity, myimgurl);
		// Default text is the content, a space, then the link, so "Hi" and "t" give "Hi t".
		mController.setShareContent(mycontent+" "+mytargeturl);
        mController.setShareMedia(localimg); 
        String appID="";
        //参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(SocialShareActivity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Each handler is registered with the SDK here, before openShare runs at the end of
        // show().
        qqSsoHandler.addToSocialSDK();
        
        QQShareContent qqShareContent = new QQShareContent();
        /**设置分享标题**/
        qqShareContent.setTitle(mytitle);
        
        /**设置分享内容**/
        qqShareContent.setShareContent(mycontent);
        
        /**设置分享图片**/
        qqShareContent.setShareImage(localimg);
        
        /**设置点击消息的跳转URL**/
        qqShareContent.setTargetUrl(mytargeturl);
        
        
        // Each setShareMedia call adds a content object for one target. The QQ, QZone and WeChat
        // objects all carry the same title, text, image and link.
        mController.setShareMedia(qqShareContent);
        /**参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.**/
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(SocialShareActivity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        

        QZoneShareContent qzone = new QZoneShareContent();
        /**设置分享内容**/
        qzone.setShareContent(mycontent);
        /**设置分享标题**/
        qzone.setTitle(mytitle);
        /**设置分享图片**/
        qzone.setShareImage(localimg);
        /**设置点击消息的跳转URL**/
        qzone.setTargetUrl(mytargeturl);
        mController.setShareMedia(qzone);

        EmailHandler emailHandler = new EmailHandler();
        // The email handler needs no app id or context.
        emailHandler.addToSocialSDK();
    
        //添加微信
        appID="YOUR_WECHAT_APP_ID";
        
        // 添加微信好友
        UMWXHandler wxHandler = new UMWXHandler(SocialShareActivity,appID);
        wxHandler.addToSocialSDK();
        //添加微信朋友圈    
        UMWXHandler wxCircleHandler = new UMWXHandler(SocialShareActivity,appID);
        // The second handler uses the same id but is marked as the moments target with
        // setToCircle(true).
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
        /**设置微信好友分享内容**/
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        /**设置分享文字**/
        weixinContent.setShareContent(mycontent);
        /**设置title**/
        weixinContent.setTitle(mytitle);
        /**设置分享内容跳转URL**/
        weixinContent.setTargetUrl(mytargeturl);
        /**设置分享图片**/
        weixinContent.setShareImage(localimg);
        
        mController.setShareMedia(weixinContent);
        /**设置微信朋友圈分享内容**/
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(mycontent);
        /**设置朋友圈title**/
        circleMedia.setTitle(mytitle);
        /**设置分享图片**/
        circleMedia.setShareImage(localimg);
        /**设置分享内容跳转URL**/
        circleMedia.setTargetUrl(mytargeturl);
        mController.setShareMedia(circleMedia);
    
       //添加易信
        UMYXHandler yixinHandler = new UMYXHandler(SocialShareActivity, "YOUR_YIXIN_APP_ID");
        // The loading dialog is turned off for the Yixin friend handler only, not for its circle
        // handler.
        yixinHandler.enableLoadingDialog(false);
        yixinHandler.addToSocialSDK();
        // 添加易信朋友圈
        UMYXHandler yxCircleHandler = new UMYXHandler(SocialShareActivity, "YOUR_YIXIN_APP_ID");
        // As with WeChat, the same id is used and the second handler is set to the circle target.
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();
    
        //添加来往
        UMLWHandler umlwHandler = new UMLWHandler(SocialShareActivity,"YOUR_LAIWANG_APP_ID","YOUR_LAIWANG_APP_SECRET");
        umlwHandler.addToSocialSDK();
        // The sender label is the app_name string resource, set after the handler is registered.
        umlwHandler.setMessageFrom(SocialShareActivity.getResources().getString(R.string.app_name));
         //添加来往动态
        UMLWHandler umlwDynamicHandler = new UMLWHandler(SocialShareActivity,"YOUR_LAIWANG_APP_ID","YOUR_LAIWANG_APP_SECRET");
        umlwDynamicHandler.addToSocialSDK();
        umlwDynamicHandler.setMessageFrom(SocialShareActivity.getResources().getString(R.string.app_name));
        
        //显示分享面板
        boolean isDirectShare = false;
        // Passing false for isDirectShare opens the panel so the user chooses a platform.
        mController.openShare(SocialShareActivity,isDirectShare);
    }
}
