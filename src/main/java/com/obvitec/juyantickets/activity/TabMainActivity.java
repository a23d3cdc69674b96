/*
 * Hosts the app's main screen as three tabs, each an embedded activity run through the local
 * activity manager. onCreate registers itself in AppConstants.m_TabMainActivity and schedules a
 * one-off version check three seconds later. It then forwards a pending login url through
 * UiJump.MainGo, builds the home, recommend and mine tabs, and selects tabIndex. tabChangeListener
 * swaps each tab's icon between its selected and plain image and records
 * AppConstants.currentTabId. On the home tab it may show the first-use guide overlay, whose state
 * lives in the preferences named AppConstants.APP_INFO. Each onResume starts a LoginStatusDelay
 * sign-in that checks token expiry.
 */
package com.obvitec.juyantickets.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.LoginStatusDelay;
import com.obvitec.juyantickets.custom.UpdateManager;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.util.ToastUtils;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面，底部标签切换页
 * 
 */
public class TabMainActivity extends ActivityGroup implements View.OnClickListener {
	
    private TabHost tabHost;
    
    private ImageView home,shop,openshop,mine;
    private LinearLayout firstGuideLayout; 
    private ImageView firstGuideImg;
    /** 判断是否退出应用程序 */
	public boolean isExit = false;
	public static boolean isMainTab = false;
	/**
	 * Config "startuppage" is 1-based, so "1" gives tab 0. onCreate then overwrites this with the
	 * "tabindex" extra when one is given.
	 */
	private int tabIndex = Integer.parseInt(ConfigProvider.getConfigUrl("startuppage"))-1;
	/** 功能配置文件 */
	private SharedPreferences setting; // 功能配置文件

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        AppConstants.m_TabMainActivity.add(this);
        /**
         * 检测版本更新
         */
		Timer timer = new Timer(true);
	      // The handler is created on the UI thread in onCreate, so handleMessage, and
	      // UpdateManager with it, runs there even though the message is sent from the timer's
	      // thread. Any exception from the version check is printed instead of closing the screen.
	      Handler handler = new Handler() {
	          public void handleMessage(Message msg) {
	              switch (msg.what) {
	              case 1:
	                	try{
	              			UpdateManager updateManager = new UpdateManager(TabMainActivity.this);
	              			updateManager.checkVersion();
	              			}catch(Exception e){
	              				e.printStackTrace();
	              			}
	              			break; 
	              }
	              super.handleMessage(msg);
	          }; 
	      };
	      // Runs once on the daemon timer thread after 3000 ms. Cancelling the timer inside run
	      // ends that thread after this single message.
	      TimerTask task = new TimerTask() {
	          @Override
	          public void run() {           
	              Message message = new Message();
	              message.what = 1;
	              handler.sendMessage(message);
	              timer.cancel();// 只运行一次，结束定时线程
	          }
	      };
	      timer.schedule(task,3000); 		 
        
		setting  = getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE); 
		// The back-key flag is cleared at start so a true value left from an earlier guide does
		// not carry over. showAfirstGuide sets it again only while the guide is visible.
		setting.edit().putBoolean("KEYCODE_BACK", false).commit();
		// 获取启动时传入的url
		Intent intent = getIntent();
		// isLoginUser is a one-shot static flag, reset before the jump so that recreating this
		// screen does not repeat it.
		if (AppConstants.isLoginUser) {
			AppConstants.isLoginUser = false;
	        String LocalUrl = intent.getStringExtra("url");
			UiJump.MainGo(TabMainActivity.this,intent,LocalUrl,0,"default");
		}
		// A missing extra keeps the configured startup tab.
		tabIndex = intent.getIntExtra("tabindex", tabIndex);
        
		firstGuideLayout = (LinearLayout)findViewById(R.id.firstGuideLayout);
		firstGuideImg = (ImageView)findViewById(R.id.firstGuideImg);		
		firstGuideLayout.setOnClickListener(this);	
		firstGuideImg.setOnClickListener(this);

		
		
        tabHost = (TabHost) findViewById(R.id.tabhost_footer2);
        tabHost.setup(this.getLocalActivityManager());
        // Because the listener is set before any tab is added, it also runs when the first added
        // tab, home, becomes current, with tabIndex already taken from the extra or the config.
        tabHost.setOnTabChangedListener(tabChangeListener);

        /**
         * 首页部分
         */
        home = new ImageView(this);
        home.setImageDrawable(getResources().getDrawable(R.drawable.no_code));
       
        // Tabs are added as home, recommend and mine, giving indexes 0, 1 and 2. This order must
        // match the switch in tabChangeListener that restores the plain icons.
        TabHost.TabSpec  home_TabSpec = tabHost.newTabSpec("home");
        home_TabSpec.setIndicator(home);
        Intent intentHome = new Intent();
		intentHome.setClass(TabMainActivity.this, HomeActivity.class);
        intentHome.putExtra("isMainTab",true);
        intentHome.putExtra("headerType", "home");
        intentHome.putExtra("footerType", "visiable");
        // The isMine values 0, 1 and 2 follow the tab order. The home url is empty, while the
        // other two tabs take theirs from the "recommend" and "my" config entries.
        intentHome.putExtra("isMine",0);
        intentHome.putExtra("url","");
        home_TabSpec.setContent(intentHome);
        tabHost.addTab(home_TabSpec);
        /**
         * 购票部分
         */
        shop = new ImageView(this);
        shop.setImageDrawable(getResources().getDrawable(R.drawable.no_buy_ticket));
        TabHost.TabSpec ticketToShop_TabSpec = tabHost.newTabSpec("recommend");
        ticketToShop_TabSpec.setIndicator(shop);
        Intent shopIntent = new Intent();
		shopIntent.setClass(TabMainActivity.this, MainActivity.class);
        shopIntent.putExtra("isMainTab",true);
        shopIntent.putExtra("headerType", "recommend");
        shopIntent.putExtra("footerType", "visiable");
        shopIntent.putExtra("titleStr","购票");
        shopIntent.putExtra("isMine", 1);		
        shopIntent.putExtra("url", ConfigProvider.getConfigUrl("recommend"));
        ticketToShop_TabSpec.setContent(shopIntent);
        tabHost.addTab(ticketToShop_TabSpec);
        /**
         * 我的
         */
        mine = new ImageView(this);
        mine.setImageDrawable(getResources().getDrawable(R.drawable.no_my));
        TabHost.TabSpec mine_TabSpec = tabHost.newTabSpec("mine");
        mine_TabSpec.setIndicator(mine);
        Intent mineIntent = new Intent();
        AccountDBTask.getAccountBean();
        mineIntent.setClass(TabMainActivity.this, MainActivity.class);
        mineIntent.putExtra("isMainTab",true);
        mineIntent.putExtra("headerType", "mine");
        mineIntent.putExtra("footerType", "visiable");   
        mineIntent.putExtra("isMine", 2);		
        mineIntent.putExtra("url", ConfigProvider.getConfigUrl("my"));
        mine_TabSpec.setContent(mineIntent);
        tabHost.addTab(mine_TabSpec);
        
    // 平铺图片铺满整个背景
 		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.footer_tabback);
 		BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);
 		drawable.setTileModeX(Shader.TileMode.REPEAT);
 		drawable.setDither(true);

 		// setBackground exists only from API 16, so older versions use the deprecated
 		// setBackgroundDrawable.
 		if (Build.VERSION.SDK_INT >= 16) {
 			tabHost.getTabWidget().setBackground(drawable);
 		} else {
 			tabHost.getTabWidget().setBackgroundDrawable(drawable);
 		}
 		
 		// TabHost ignores an index outside 0 to 2, and in that case home, made current by the
 		// first addTab, stays selected.
 		tabHost.setCurrentTab(tabIndex);
 		tabHost.getTabWidget().setBackgroundResource(R.color.white);
    }
    
    /**
     * tab切换监听
     */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Walks every tab: the current one gets its selected icon and side effects, and each
			// other tab is reset to its plain icon, so only one selected image shows.
			int count = tabHost.getTabWidget().getTabCount();
			ImageView currentView = (ImageView)tabHost.getCurrentTabView();
			for (int i = 0; i < count; i++) {
				if (tabHost.getCurrentTab() == i) {
					currentView.setEnabled(true);// 当前
					if (tabId.equals("home")) {
						Tool.setColor(TabMainActivity.this,getResources().getColor(R.color.TextViewColor));
						currentView.setImageResource(R.drawable.have_code);
						AppConstants.currentTabId = "home";
						// The guide is offered only while tabIndex is 0, and switching to
						// recommend or mine sets it back to 0. Example: a start with tabindex 2
						// skips the guide during the initial home callback; the switch to mine
						// zeroes tabIndex, so a later tap on home checks for the guide.
						if(tabIndex == 0) showAfirstGuide(0);
					} else if (tabId.equals("recommend")) {
						Tool.setColor(TabMainActivity.this,getResources().getColor(R.color.TextViewColor));
						currentView.setImageResource(R.drawable.have_buy_ticket);
						AppConstants.currentTabId = "recommend";
						tabIndex = 0;
					} else if (tabId.equals("mine")) {
						Tool.setColor(TabMainActivity.this,getResources().getColor(R.color.minetitle));
						currentView.setImageResource(R.drawable.have_my);
						AppConstants.currentTabId = "mine";
						tabIndex = 0;
					}
					ToastUtils.cancelToast();// 关闭先前弹出的吐丝
				} else {
					// Tab views that come back null are skipped.
					if (tabHost.getTabWidget().getChildTabViewAt(i) != null) {
						ImageView v = (ImageView) tabHost.getTabWidget().getChildTabViewAt(i);
						int id = 0;
						switch (i) {
						case 0:// home
							id = R.drawable.no_code;
							break;
						case 1:// shop
							id = R.drawable.no_buy_ticket;
							break;
						case 2:// mine
							id = R.drawable.no_my;
							break;
						}
						v.setImageResource(id);
						v.setEnabled(true);
					}
				}
			}
		}
	};

	/**
	 * 引导页点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.firstGuideImg:
			// Dismissing the guide clears both flags and hides the overlay. FIRST was already set
			// false when the guide appeared, so it will not show again.
			setting.edit().putBoolean("KEYCODE_BACK", false).commit();
			setting.edit().putBoolean("LOGINFIRST", false).commit();
			firstGuideLayout.setVisibility(View.GONE); 
			break;
		}
	}
	

	private void showAfirstGuide(int tabindex){

		AccountBean account = AccountDBTask.getAccountBean();		
		// 首次登陆用户才会引导首次购票操作
		if (account == null || account.getUser() == null || tabindex!=0) {
			setting.edit().putBoolean("KEYCODE_BACK", false).commit();
			firstGuideLayout.setVisibility(View.GONE);
		} else {
			Boolean user_first = setting.getBoolean("FIRST", true);
			if (user_first) {  
				setting.edit().putBoolean("FIRST", false).commit();
				setting.edit().putBoolean("KEYCODE_BACK", true).commit();
				firstGuideLayout.setVisibility(View.VISIBLE);
			} else {
				setting.edit().putBoolean("KEYCODE_BACK", false).commit();
				firstGuideLayout.setVisibility(View.GONE);				
			}
		}			
	}
	
	@Override
	protected void onResume() {		
		// token到期检测
		LoginStatusDelay loginStatusDelay = new LoginStatusDelay(TabMainActivity.this);
		// The token-expiry sign-in runs before super.onResume on every return to this screen, not
		// only on creation.
		loginStatusDelay.signIn();		
		super.onResume();
	}
}
