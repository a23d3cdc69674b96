/*
 * Holds app-wide settings, shared mutable state and device details, mostly as public static fields
 * that other classes read and write. It names the preference files and keys, log directories,
 * activity request codes and activity lists used across the app. loadFromContext fills the device
 * and version fields from a Context, so those fields stay null until it runs. getInstance lazily
 * creates one shared instance whose getters and setters hold camera and image path state.
 * getPackInfo returns the app's package info, or null when it cannot be found.
 */
package com.obvitec.juyantickets.kit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.activity.TabMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AppConstants {
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "";
	public static final String PARTNER = "";
	public static final String SELLER = "";
	/**
	 * Created by getInstance on its first call and reused by every later call.
	 */
	private static AppConstants CONSTANTS = null;
	public static String APP_NAME = "juyantickets";
	public static String SHOP_POSTFIX = "商城";
	/**车单ddatas数量值**/
	public static List<String> ddatas = new ArrayList<String>();
	/** 数据库名称 **/
	public static String SQLITE_DB_NAME = "obvitec";
	public static String DB_TABLE_USER = "user";

	public static boolean isLoginUser = false;
	/**
	 * These three tag names mark the sections of the config XML that ConfigProvider.initApiUrl
	 * copies into preferences.
	 */
	public static String APK_CONFIG_APIURL = "apiurl";
	public static String APK_CONFIG_WEBURL = "weburl";
	public static String APK_CONFIG_APKMESSAGE = "apkmessage";
	public static String successUrlStr = "";
	public static String failUrlStr = "";
	public static boolean isWeiXinPay = false;

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String USER_INFO = "account";
	/**
	 * Name of the preferences file where ConfigProvider writes and reads the config values.
	 */
	public static String APP_WEB_CONFIG = "config";
	public static String APP_INFO = "appInformation";
	public static String COORDINATES = "coordinates";
	public static String LOG_NAME_MOBILE = "mobile";
	public static String LOG_NAME_CRASH = "crash";
	/**
	 * Both log paths are built once when the class loads, so a later change to APP_NAME does not
	 * change them.
	 */
	public static String OTHER_LOG_DIR = "/sdcard/" + APP_NAME + "/log/other/";
	public static String COMMON_LOG_DIR = "/sdcard/" + APP_NAME + "/log/common/";
	public static String currentTabId = "home";
	public static final String TICKETSINFO = "ticketsinfo";
	public static boolean isReadConfig = false;// 判断config是否读取了

	public static boolean isCheckMap = false;  //用何地图进行服务
	public static String th_url = "";
	public static MainActivity th_GoodsActivity;

	/**
	 * Static lists that keep activity references for the whole process until code elsewhere
	 * removes them.
	 */
	public static ArrayList<MainActivity> m_MainActivity = new ArrayList<MainActivity>();
	public static ArrayList<TabMainActivity> m_TabMainActivity = new ArrayList<TabMainActivity>();
	public static List<Activity> mainActivitylist = new ArrayList<Activity>();
	/**推送对象**/
	public static boolean ClickPushNotication = false;
	public static Timer verificationTimer = null;
	public static int position = 0;//选择了哪个地址

	private String delFilePath;
	private String imagePaths;
	private Uri cameraUri;
	private String compressPath;
	/**
	 * Request codes that tell apart camera, chooser and file-chooser results in onActivityResult.
	 */
	public static final int REQ_CAMERA = 2;
	public static final int REQ_CHOOSE = 3;
	public static final int FILECHOOSER_RESULTCODE = 1;

	/** 获取唯一标识码 **/
	public static String IMEI; // 国际移动设备标识
	public static String ICCID; // sim卡的识别码
	public static String MAC;
	public static String APP_VERSION;
	public static String ANDROID_VERSION;
	public static String PHONE_MODEL; // 手机型号
	public static String PHONE_MANUFACTURER; // 手机厂商
	public static String PHONE_DISPLAYMETRICS; // 手机分辨率；
	// 中国移动IMSI是以46000或46002开头，中国联通是46001，中国电信是46003
	public static String PHONE_SIMOPERATOR; // 运营商类型;

	public String getDelFilePath() {
		return delFilePath;
	}

	public void setDelFilePath(String delFilePath) {
		this.delFilePath = delFilePath;
	}

	public String getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(String imagePaths) {
		this.imagePaths = imagePaths;
	}

	public Uri getCameraUri() {
		return cameraUri;
	}

	public void setCameraUri(Uri cameraUri) {
		this.cameraUri = cameraUri;
	}

	public String getCompressPath() {
		return compressPath;
	}

	public void setCompressPath(String compressPath) {
		this.compressPath = compressPath;
	}

	/**
	 * Lazily creates the instance on the first call and returns that same object afterward.
	 */
	public static AppConstants getInstance() {
		if (CONSTANTS == null) {
			CONSTANTS = new AppConstants();
		}
		return CONSTANTS;
	}

	/**
	 * 获取当前的版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static PackageInfo getPackInfo(Context context) {
		PackageInfo packInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Null when the package lookup throws, because the exception is caught and ignored.
		return packInfo;
	}

	/**
	 * 获取各种手机信息
	 * 
	 * @param context
	 */
	public static void loadFromContext(Context context) {
		/** 安卓版本 **/
		ANDROID_VERSION = Build.VERSION.RELEASE;
		/** 手机型号 **/
		PHONE_MODEL = Build.MODEL;
		/** 手机厂商 **/
		PHONE_MANUFACTURER = Build.MANUFACTURER;
		/** app版本号 **/
		PackageManager pm = context.getPackageManager();
		// If the lookup fails, APP_VERSION keeps its previous value, which is null if it was never
		// set.
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// versionCode is turned into text, so a version code of 12 becomes "12".
			APP_VERSION = pInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		/** smi卡国际移动设备标识 **/
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		ICCID = tm.getSimSerialNumber();

		/** 运营商类型 **/
		String operator = tm.getSimOperator();
		// Any operator code not matched by the branches below is stored as "other".
		if (operator.equals("46000") || operator.equals("46002")) {
			operator = "中国移动";
		} else if (operator.equals("46001")) {
			operator = "中国联通";
		} else if (operator.equals("46003")) {
			operator = "中国电信";
		} else {
			operator = "other";
		}
		PHONE_SIMOPERATOR = operator;

		/** MAC **/
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The MAC comes from the current Wi-Fi connection info.
		MAC = info.getMacAddress();

		/** 手机分辨率 **/
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Width comes first, so a 1080 by 1920 screen gives "1080X1920px".
		PHONE_DISPLAYMETRICS = width + "X" + height + "px";
	}
}
