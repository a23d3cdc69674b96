/*
 * Shows a QR code built from the stored user token and refreshes it on a countdown. initview reads
 * the starting count from the launching intent, draws the first code through recoverQrcode and
 * hands handler1 to Tool.startCountdownTimer. Each message 1 on handler1 lowers countdownVariable;
 * once it drops below 1, getCode runs and the count restarts from countdown. getCode first starts
 * getQrcodeCode's token renewal when the network is up and the stored expiration time has passed,
 * then redraws the code from whatever token is stored at that moment. Tapping the code closes the
 * screen, and tapping the recover area forces an immediate refresh.
 */
package com.obvitec.juyantickets.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountBean;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.bean.UserBean;
import com.obvitec.juyantickets.bean.UserSPTask;
import com.obvitec.juyantickets.custom.QrcodeInfo;
import com.obvitec.juyantickets.interfaces.OnCompleteListening;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.util.NetWorkUtil;
import com.obvitec.juyantickets.util.QrScanBitmap;
import com.obvitec.juyantickets.util.ToTpEncryption;
import com.obvitec.juyantickets.util.Tool;
import com.obvitec.juyantickets.util.UiJump;
import com.umeng.socialize.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 二维码
 * 
 */

public class QrcodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView qrCodeImg;
	/**
	 * Holds the most recently generated code. recoverQrcode returns it and onDestroy recycles it,
	 * so it stays null while no token or logo has been available.
	 */
	private Bitmap qrScanReturnBitmap;
	
	private LinearLayout recoverTimeLL;// 恢复倒计时部分
	/** 屏幕外倒计时时间 */
	private Timer CountdownTimer;
	private TimerTask CountdownTask; 	
	/** 倒计时显示文本 */
	private TextView clockTv; 
	/* 倒计时初始值 */
	private int countdown = 60;  
	/* 倒计时变量 */
	private int countdownVariable = countdown;
	/**
	 * The logo is decoded again on every generation and embedded in the code.
	 */
	private Bitmap rawBitmap;

	// 屏幕外倒计时消息 
    final Handler handler1 = new Handler() {       
        // The handler is bound to the looper of the thread that builds the activity, so these view
        // updates run there. Example: with countdownVariable at 2, the first message shows 1; the
        // next drops it to 0, shows 60, resets the count and regenerates the code.
        public void handleMessage(Message msg) {
            switch (msg.what) {    
            case 1:    
    			countdownVariable = countdownVariable-1;
    			if(countdownVariable < 1){
    				clockTv.setText(countdown+"");
					countdownVariable = countdown;
    				getCode();
    			}else{
    				clockTv.setText(countdownVariable+"");
    			}
                break;    
            }    
            super.handleMessage(msg);    
        }    
    };  

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity);
		initview();
	}
	
	/**
	 * 加载控件
	 */
	private void initview() {
		// 获取启动页面传输过来的倒计时
		String currentTime = getIntent().getStringExtra("numberCountDown");
		// The launching intent must carry "numberCountDown" as a decimal string, because a missing
		// or non-numeric value makes parseInt throw and the screen fails to open.
		countdownVariable = Integer.parseInt(currentTime);
		
		qrCodeImg = (ImageView) findViewById(R.id.qrCodeImg);
		recoverTimeLL = (LinearLayout) findViewById(R.id.recoverTime);
		clockTv = (TextView) findViewById(R.id.clockTv);
		
		clockTv.setText(currentTime);
		
		// recoverQrcode returns null when no token is stored, which leaves the image empty until
		// the first refresh.
		qrCodeImg.setImageBitmap(recoverQrcode());
		setOnclickListener();
		CountdownTimer = new Timer();
		Tool.startCountdownTimer(CountdownTimer, CountdownTask, handler1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The light level is raised to 255 every time the screen returns to the foreground, not
		// only on first open.
		Tool.setLight(QrcodeActivity.this, 255); 
	}

	/**
	 * 设置点击事件
	 */
	private void setOnclickListener() {
		qrCodeImg.setOnClickListener(this);// 二维码
		recoverTimeLL.setOnClickListener(this);// 恢复倒计时
	}

	/**
	 * 用存储的token生成二维码
	 */
	private Bitmap recoverQrcode() {
		// 获取存储的二维码信息
		UserBean user = UserSPTask.getUserBean();
		
		// 检查token是否存在
		if (!user.getUsertoken().equals("") 
				&& user.getUsertoken().length() > 0) {
			
			// 初始化logo
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inInputShareable = true;
			opts.inPurgeable = true;
			// With this setting a 120x120 logo decodes as 60x60, which is a quarter of the pixels.
			opts.inSampleSize = 2;//图片的高度和宽度缩小为原来的1/2
			rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo, opts);
			 
     	    //如果位图资源为空，解码失败，创建二维码失败
     	    if (rawBitmap != null && !rawBitmap.isRecycled()) {    
     	    	
     	    	// The payload is the token, a pipe, then totpEncode applied to the token's Base64
     	    	// form.
     	    	qrScanReturnBitmap = QrScanBitmap.getInstance().createQRCode(QrcodeActivity.this, 
     	    			user.getUsertoken() + "|" + ToTpEncryption.totpEncode(Tool.encryptBase64(user.getUsertoken())), 
     	    			rawBitmap ,false);
				}
		}
		
		return qrScanReturnBitmap;// 把新的二维码返回
	}
	
	/**
	 * token过期重新获取token序列 
	 */
	private void getQrcodeCode() {
		// Renewal needs the saved account. Without one nothing happens here.
		final AccountBean accountBean = AccountDBTask.getAccountBean();
		// -------------------重新获取token序列
		if(accountBean != null){
			String token = accountBean.getAccessToken();
			String username = accountBean.getUser().getUserName();
			
			// 通过已经有的accesstoken获得
			final QrcodeInfo qrcodeInfo = new QrcodeInfo(QrcodeActivity.this,token,username);
			qrcodeInfo.signIn();
			// On UPDATECODE_SUCCESS the user is sent to the main tab screen. For every result type
			// the global loading dialog is closed.
			qrcodeInfo.setOnTestListening(new OnCompleteListening() {
				@Override
				public void TestListening(int type) {
					// token序列更新成功
					if (type == qrcodeInfo.UPDATECODE_SUCCESS) {
						Intent intent = new Intent();
						UiJump.TabMainHeaderGo(QrcodeActivity.this, intent,"default",0);
					}
					closeProgressDialog();
				}
			});	
		}
	}
	
	/**
	 * 关闭全局progressDialog
	 */
	private void closeProgressDialog() {
		LoaddingDialog.removeLoddingDialog();
	}
	
	private void getCode() {
		// 获取存储的二维码信息
		UserBean user = UserSPTask.getUserBean();
		
		if (user != null) {
			// Without a network connection the expiry check is skipped, but the code is still
			// redrawn from the stored token below.
			if (NetWorkUtil.isNetConnected(QrcodeActivity.this)) {
				// token到期检测
				String expirationTime = user.getUsertoken_expiration_time();// 过期时间
				// The expiration time and getTimestamp must use the same unit, since expiry is
				// decided by their difference being zero or less. For example, an expiration of
				// 1000 with a current time of 1000 gives 0, so renewal starts.
				long th_time = ToTpEncryption.getTimestamp();// 当前时间
				
				// token序列过期或尚未生产
				if (!expirationTime.equals("") && expirationTime.length() > 0 
						&& Long.parseLong(expirationTime) - th_time <= 0) {
					Log.e("\u4e8c\u7ef4\u7801\u5e8f\u5217\u8fc7\u671f:", Long.parseLong(expirationTime) - th_time + "");
					
					// 重新生成token序列
					getQrcodeCode();
				}
			} 
			
			// 检查token是否存在
			if (!user.getUsertoken().equals("") 
					&& user.getUsertoken().length() > 0) {
				
				// 初始化logo
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inInputShareable = true;
				opts.inPurgeable = true;
				opts.inSampleSize = 2;//图片的高度和宽度缩小为原来的1/2
				rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo, opts);
				 
             	    //如果位图资源为空，解码失败，创建二维码失败
				    if (rawBitmap != null && !rawBitmap.isRecycled()) {    
				    	
				    	// This does not wait for getQrcodeCode's listener, so it uses the token
				    	// stored at this moment. Unlike recoverQrcode, this path sets the image
				    	// itself.
				    	qrScanReturnBitmap = QrScanBitmap.getInstance().createQRCode(QrcodeActivity.this, 
				    			user.getUsertoken() + "|" + ToTpEncryption.totpEncode(Tool.encryptBase64(user.getUsertoken())), 
				    			rawBitmap ,false);
				    	
						this.qrCodeImg.setImageBitmap(qrScanReturnBitmap);
					}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qrCodeImg:
			finish();
			break;
		case R.id.recoverTime:
			// Forces a refresh and restarts the count at countdown, so the next automatic refresh
			// is a full countdown away.
			getCode();
			clockTv.setText(countdown + "");
			countdownVariable = countdown;
			break;
		default:
			break;
		}
	}

	/**
	 * 销毁
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The timer created in initview is cancelled here so no further countdown runs after the
		// screen is gone.
		CountdownTimer.cancel();
		
        if (qrScanReturnBitmap != null && !qrScanReturnBitmap.isRecycled()) {
        	// Releases the pixel memory of the last generated code.
        	qrScanReturnBitmap.recycle();
        	qrScanReturnBitmap = null;
        }
		// Closes the loading dialog in case a renewal was still pending when the screen left.
		closeProgressDialog();
	}
}
