/*
 * Shows one web page in a pull-to-refresh JyWebView beneath a Header built from the headerType,
 * typenum and titleStr arguments. The view is first built when a message posted to mWebHandler is
 * handled on the main thread, and JyWebView then calls onLoad, which takes the header title from
 * the part of the page title before '?' and reads switches from the parameters after it. onResume
 * rebuilds or refreshes the view after a WeChat payment, for a logged-in user and after a config
 * check. onActivityResult compresses a photo or picked image, stores it in the media library and
 * passes the result to the page's pending file callback. On the main tab, Back needs two presses
 * within three seconds to close all recorded activities.
 */
package com.obvitec.juyantickets.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.InitConfigData;
import com.obvitec.juyantickets.custom.JyWebView;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.Header;
import com.obvitec.juyantickets.unit.PullToRefreshWebView;
import com.obvitec.juyantickets.util.FileUtils;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.StringUtils;
import com.obvitec.juyantickets.util.Toast;
import com.obvitec.juyantickets.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.summer.utils.SPUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends BaseActivity implements JyWebView.Delegate {

	/**
	 * Set in mWebHandler to the first view built; the later rebuilds in onResume and onPostResume
	 * do not update it.
	 */
	public static JyWebView HeaderWebView;
	private String title;
	private JyWebView MainWebView;
	private PullToRefreshWebView mPullRefreshWebView;
	public String headerType;
	private String typenum;
	@SuppressWarnings("rawtypes")
	public static ValueCallback mUploadMessage;
	public static Context context;
	private static boolean registerYoN = true;
	private ImageView headerLine;
	public static String textSearch;
	public static ListView searchText;
	private boolean isExit = false;
	/**
	 * Read from the isMainTab extra; only on the main tab does Back start the two-press exit and
	 * swipe-back stay off.
	 */
	private boolean isMainTab = false;
	public static boolean isMapFre = false;
	/**
	 * Reset on every onLoad from the shopid parameter, so it is null when the title carries none.
	 */
	public static String isId = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MainActivity.context = this;
		// Registered in the shared list so any exit flow can finish this screen.
		AppConstants.m_MainActivity.add(this);
		initView();
	}

	/**
	 * Media-library URI of the compressed image last given to the page.
	 */
	private Uri lessurl;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	private void initView() {
		Intent intent = getIntent();
		isMainTab = intent.getBooleanExtra("isMainTab", false);
		int isMain = intent.getIntExtra("isMine", 1);
		boolean isShowBottmLine = intent.getBooleanExtra("isShowbBottmLine",
				true);

		bottmLine = (ImageView) findViewById(R.id.bottomLine);
		

		// Off the main tab, the bottom line is hidden and swipe-back is allowed unless
		// isShowbBottmLine is passed false; otherwise the isMine extra (default 1) is saved under
		// isLoginUserCenter.
		if (!isMainTab && isShowBottmLine) {

			bottmLine.setVisibility(View.GONE);
			setSwipeBackEnable(true);
		} else {
			SPUtils spUtils = new SPUtils(MainActivity.this,
					"isLoginUserCenter");
			spUtils.putInt("isLoginUserCenter", isMain);
			setSwipeBackEnable(false);
			bottmLine.setVisibility(View.VISIBLE);
		}

		headerType = args("headerType", "default");
		typenum = args("typenum", "0");
		header = new Header(this, headerType, typenum);
		header.setTitle(args("titleStr", ""));
		headerLine = (ImageView) findViewById(R.id.mine_top_header);
		if (headerType.equals("mine")) {
			headerLine.setVisibility(View.GONE);
		}
		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.wv_main);
		// The web view is not built here; mWebHandler builds it once message 0 is handled on the
		// main thread.
		webThreadLoad(0);

	}

	private ImageView bottmLine;

	private String my_activityStr = "";// 获取activity当前的title
	private String urlStr = "";

	/**
	 * Titles that still contain the main domain URL or about:blank are skipped. If urlStringToMap
	 * yields isPullToRefresh 1 and isAcceleration 0 for a title such as
	 * 在线购票?isPullToRefresh=1&isAcceleration=0, the header reads 在线购票, pull-to-refresh turns on and
	 * no extra layer is used.
	 */
	@Override
	public void onLoad() {

		urlStr = MainWebView.getUrls();
		if (MainWebView.getTitle() != null) {
			title = MainWebView.getTitle().trim();
		
			
			if (!title.contains(ConfigProvider
					.getConfigUrl("maindomain"))&& !title.contains("about:blank")) {

				String[] arrSplit = title.split("[?]");
				// A ticket-detail URL whose title is 在线购票 is saved as loginUrl in the
				// isLoginUserCenter store.
				if (urlStr.contains("buyticketdetail?") && arrSplit[0].equals("在线购票")) {// 保存跳转登录链接
					SPUtils spUtils = new SPUtils(MainActivity.this,
							"isLoginUserCenter");
					spUtils.putString("loginUrl", urlStr);
				}

				if (arrSplit.length > 0) {
					
					Map<String, String> paramsTitle = Tool.urlStringToMap(title);
					String isPullToRefresh = paramsTitle.get("isPullToRefresh");// 下拉状态
					String noCacheStr = paramsTitle.get("noCache");
					isId = paramsTitle.get("shopid");
					String isAcceleration = paramsTitle.get("isAcceleration");// 是否加速

					// A missing isPullToRefresh, or any value other than 1, turns pull-to-refresh
					// off.
					if (isPullToRefresh != null && isPullToRefresh.equals("1"))
						mPullRefreshWebView.setPullToRefreshEnabled(true);
					else
						mPullRefreshWebView.setPullToRefreshEnabled(false);
					
					// Only an isAcceleration of exactly 0 gives no layer; a missing or different
					// value selects a software layer.
					if (isAcceleration != null && isAcceleration.equals("0"))
						MainWebView.getWebview().setLayerType(View.LAYER_TYPE_NONE, null);// 不使用额外图层
					else
						MainWebView.getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 使用软件图层
				}
				else
					mPullRefreshWebView.setPullToRefreshEnabled(false);// 不能下拉

				header.setTitle(arrSplit[0]);
				// Kept for onPostResume, which closes the screen when this title is 提示.
				my_activityStr = arrSplit[0];
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnkeyDown = false;
		// Off the main tab, Back gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isMainTab) {
			ToQuitTheApp();
			isOnkeyDown = true;
		} else {
			isOnkeyDown = super.onKeyDown(keyCode, event);// 调用父类本身的方法。
		}
		return isOnkeyDown;
	}

	/**
	 * A second press within 3000 ms writes signoutFromBack, clears the isLoginUserCenter store,
	 * finishes the activities in all three shared lists and shows the home screen; unlike a
	 * System.exit path, the process is left running.
	 */
	private void ToQuitTheApp() {
		if (isExit) {
			SharedPreferences sp = getSharedPreferences(AppConstants.USER_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("signoutFromBack", true);
			editor.commit();

			SPUtils spUtils = new SPUtils(MainActivity.this,
					"isLoginUserCenter");
			spUtils.clear();

			for (int i = 0; i < AppConstants.m_MainActivity.size(); i++) {
				AppConstants.m_MainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.m_TabMainActivity.size(); i++) {
				AppConstants.m_TabMainActivity.get(i).finish();
			}
			for (int i = 0; i < AppConstants.mainActivitylist.size(); i++) {
				AppConstants.mainActivitylist.get(i).finish();
			}

			isExit = false;

			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			isExit = true;
			Toast.makeText(MainActivity.this, "再按一次退出APP", 1)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	public void reLoadMainActivity() {
		if (MainWebView != null)
			MainWebView.reRefreshWebView();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onRestart() {

		super.onRestart();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (my_activityStr != null && my_activityStr.equals("提示")) {
			finish();
		}
			// urlStr stays empty until the first onLoad, so this rebuild only happens after a page
			// has loaded.
			if (urlStr.contains("platform/buyticketchoosetwo?")) {
			MainWebView = new JyWebView(MainActivity.this, mPullRefreshWebView,
					urlStr, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 判断是否显示小圆点
		ImageView imageView = (ImageView) findViewById(R.id.pointImg);
		ImageView messageImg = (ImageView) findViewById(R.id.messageImg);
		Tool.ShowOrHideNewMark(messageImg, imageView);

		// The flag is cleared before use, so the success page loads once per payment.
		if (AppConstants.isWeiXinPay) {// 判断是否微信支付成功
			AppConstants.isWeiXinPay = false;
			MainWebView = new JyWebView(MainActivity.this, mPullRefreshWebView,
					AppConstants.successUrlStr, this);
		}
		
		// The view just built for the payment page also passes through here and may be refreshed
		// or replaced again.
		if (MainWebView != null) {
	        MainWebView.closeProgressDialog();
	        
			AccountBean accountBean = AccountDBTask.getAccountBean();
	
			// Needs a non-empty access token. On API 23 and up, the main mine tab gets a new view;
			// every other case reloads in place unless the current URL contains my/certification.
			if (accountBean != null && accountBean.getAccessToken() != null&& accountBean.getAccessToken().length() > 0) {
					if(Build.VERSION.SDK_INT >= 23 && isMainTab && headerType.equals("mine")){
					    MainWebView = new JyWebView(MainActivity.this, mPullRefreshWebView, args("url",
							ConfigProvider.getConfigUrl("my")),this);
					}else if(!urlStr.contains("my/certification"))//判断个人中心认证成功后不再刷新
						MainWebView.reRefreshWebView();
				}
           }
		
		// The check runs at most once per flag set, because isCheckMap is cleared afterwards. Success
		// replaces this screen with tab 0 of TabMainActivity.
		if (AppConstants.isCheckMap && NetWorkUtil.isNetConnected(this)) {// 是否检查地图
			InitConfigData initConfigTask = new InitConfigData(this);
			initConfigTask.start();
			initConfigTask.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int type) {
					// Only a RESULT_SUCCCED reply acts; other types leave the screen as it is.
					if (type == initConfigTask.RESULT_SUCCCED)// 转向首页
					{
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, TabMainActivity.class);
						intent.putExtra("headerType", "default");
						intent.putExtra("tabindex", 0);
						MainActivity.this.startActivity(intent);
						finish();
					}

				}
			});

			// The mine main tab reloads at once, without waiting for the config result.
			if (isMainTab && headerType.equals("mine"))
				reLoadMainActivity();

			// Cleared whatever the config result turns out to be.
			AppConstants.isCheckMap = false;
			
		}
	}

	
	/**
	 * 初始化web和Thread
	 * 
	 * @param flag
	 *            ： 0： 加载网页
	 */
	@SuppressLint("HandlerLeak")
	private void webThreadLoad(final int flag, final String... args) {
		// Only flag 0 acts: the thread just posts message 0, so the view is built on the main
		// thread by mWebHandler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				switch (flag) {
				case 0:
						msg.what = 0;
						mWebHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}

		}.start();
	}

	Handler mWebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For the set-password URL, FIRST is set true in APP_INFO while LOGINFIRST is
				// still true or unset.
				String url = getIntent().getStringExtra("url");
				if (url != null && url.equals(ConfigProvider.getConfigUrl("setpwd"))) {
					SharedPreferences setting = MainActivity.this
							.getSharedPreferences(AppConstants.APP_INFO,
									Context.MODE_PRIVATE);
					Boolean login_first = setting.getBoolean("LOGINFIRST", true);
					if (login_first) {
						setting.edit().putBoolean("FIRST", true).commit();
					}
				}
				reloadWebView();
				// Runs after reloadWebView, so HeaderWebView receives the new instance.
				MainActivity.HeaderWebView = MainWebView;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 初始化web
	 */
	private void reloadWebView() {
		MainWebView = new JyWebView(MainActivity.this,
				mPullRefreshWebView, args("url",ConfigProvider.getConfigUrl("recommend")), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Without a pending file-chooser callback, the result is dropped.
		if (resultCode != RESULT_CANCELED) {

			if (null == mUploadMessage)
				return;
		
			Uri uri = null;

			// The photo is registered in the gallery and compressed first; the page then gets the
			// camera URI kept in AppConstants.
			if (requestCode == AppConstants.REQ_CAMERA) {// 拍照
			
				afterOpenCamera();
				uri = AppConstants.getInstance().getCameraUri();
			
				
			} else if (requestCode == AppConstants.REQ_CHOOSE) {// 从相册选图
				uri = afterChosePic(intent);
				if (uri == null) {// 未找到该图片，网页收到null
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				}
				
				String oldPath = URLDecoder.decode(uri.toString());
				if(StringUtils.isZh(oldPath))
				{
					if (oldPath.startsWith("file://")) {
						// 将中文字符转成拼音解决uri不能包换中文
						String charter = StringUtils.replaceZH(oldPath, "HJ");

						File readyRemove = new File(charter);
						String fileName = FileUtils.getFileName(readyRemove);

						String oldFilePath = FileUtils.removeFile(oldPath);
						String repalcePath = FileUtils.removeFile(charter)
								.replace(fileName, "");

						// 将临时拷贝的文件保存好等上传成功再删除
						AppConstants.getInstance().setDelFilePath(repalcePath);

						// 创建拼音文件夹
						FileUtils.setMkdir(repalcePath);

						// 将中文文件拷贝一份到拼音文件夹
						FileUtils.copyFile(oldFilePath, new StringBuilder(
								repalcePath).append(fileName).toString());

						File file = new File(new StringBuilder(repalcePath).append(fileName).toString());
						uri = Uri.fromFile(file);
					}
				}
			}

			// A picture that can't be read gives the page null.
			lessurl = null;
			try {
				Bitmap bitmap = FileUtils.getBitmapFormUri(this, uri);// 压缩图片
				// The compressed bitmap is inserted into the media store, and the content URI that
				// comes back, not the file URI, goes to the page.
				lessurl = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null));
			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mUploadMessage.onReceiveValue(lessurl);

			mUploadMessage = null;

		} else if (resultCode == RESULT_CANCELED && mUploadMessage != null) {
			// A cancelled pick answers the page with null.
			mUploadMessage.onReceiveValue(null);
		}

		// The early returns above skip this call.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@SuppressWarnings("deprecation")
	private void afterOpenCamera() {
		

		// The photo is read from the capture path held by AppConstants, added to the gallery, then
		// compressed into the compress path.
		File f = new File(AppConstants.getInstance().getImagePaths());
		addImageGallery(f);

		FileUtils.compressFile(f.getPath(), AppConstants.getInstance()
				.getCompressPath());
	}

	// 把拍照图片写入系统相片库中
	private void addImageGallery(File file) {
		// The row holds only a DATA path and a MIME type; no image bytes are copied.
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, file.getAbsolutePath());
		values.put(Images.ImageColumns.DATA, file.getAbsolutePath());
		values.put(Images.Media.MIME_TYPE, "image/*");
		getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The picked image is resolved to a file URI through its DATA column. If that column is null
	 * the picked URI is returned; if the query yields no cursor, a toast shows and null is
	 * returned.
	 */
	@SuppressWarnings("deprecation")
	private Uri afterChosePic(Intent data) {
		String[] proj = { Images.Media.DATA };

		Uri uri = null;
		Uri originalUri = data.getData();
		Cursor cursor = getContentResolver().query(originalUri, proj, null,
				null, null);

		if (cursor == null) {
			Toast.makeText(this, "未找到该图片", 3000).show();
		} else {

			int column_index = cursor
					.getColumnIndexOrThrow(Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();

			if (path != null) {

				File newFile = new File(path);
				uri = Uri.fromFile(newFile);

			} else {

				uri = originalUri;

			}

		}
		return uri;
	}

}
