/*
 * Builds a WeChat payment request from order fields supplied by the caller, sends it through the
 * WeChat SDK, and afterwards opens a return page. The constructor stores the fields, creates and
 * registers an IWXAPI for the activity and allocates a PayReq, so it must run before pay(). The
 * static fields payActivity and payReturnUrl are overwritten by each new instance and read by the
 * static return handlers. Those handlers open a URL through UiJump.MainGo and then finish both the
 * paying activity and the calling one.
 */
package com.obvitec.juyantickets.custom;

import android.app.Activity;

import com.obvitec.juyantickets.util.UiJump;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatPay {
	private String appid="";
	private String noncestr="";
	/**
	 * Static and shared by all instances, so the most recently constructed payment sets it.
	 */
	private static String APP_ID;
	private String partnerid="";
	private String prepayid="";
	private String timestamp="";
	private String sign="";
	private String wxpackage="";
	private static String payReturnUrl;
	public static String success_url;
	public static String fail_url;
	
	/**
	 * Kept static so the static return handlers can close the activity that started the payment.
	 */
	private static Activity payActivity=null;
	private  IWXAPI api;
    private PayReq req=null;
	public WeChatPay(Activity activity,String appid1,String noncestr1,String wxpackage1,String partnerid1,String prepayid1,String timestamp1,String sign1,String return_url){

		APP_ID=appid1;
		payActivity=activity;
		appid=appid1;
		noncestr=noncestr1;
		wxpackage = wxpackage1;
		partnerid=partnerid1;
		prepayid=prepayid1;
		timestamp=timestamp1;
		sign=sign1;
		payReturnUrl=return_url;
		// The API object is created and registered with the same app id before any request is
		// sent.
		api = WXAPIFactory.createWXAPI(payActivity, APP_ID);
		 api.registerApp(appid);
		 req = new PayReq();
	}
	public void pay(){
		
	    req.appId = appid;
	    req.partnerId = partnerid;
	    req.prepayId = prepayid;
	    req.nonceStr = noncestr;
	    req.timeStamp = timestamp;
	    req.packageValue = wxpackage;
	    req.sign = sign;
	    api.sendReq(req);	
	}
    /**
     * True only when the WeChat app is installed and also reports support for this API.
     */
    public boolean isWeixinAvilible() {
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();  
    }
    //微信支付完毕后返回
    public static void getReturn(Activity activity,String returnUrl){
    	UiJump.MainGo(activity, "", returnUrl);
    	if(payActivity!=null){
    		payActivity.finish();
    	}
    	activity.finish();
    }
    //微信支付完毕后返回接口2
    public static void getReturn2(Activity activity,String returnUrl){
    	// The return URL stored at construction wins. For example, if it was "a" and returnUrl is
    	// "b", the jump opens "a"; if it was empty, the jump opens "b".
    	if(payReturnUrl!=null && !payReturnUrl.equals("")){
        	UiJump.MainGo(activity, "", payReturnUrl);
        	payActivity.finish();
    	}else{
        	UiJump.MainGo(activity, "", returnUrl);
        	if(payActivity!=null){
        		payActivity.finish();
        	}	
    	}

    	activity.finish();
    }
}
