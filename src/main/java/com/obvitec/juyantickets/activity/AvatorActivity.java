/*
 * Lets the user pick a gallery image or take a camera photo, then posts it as Base64 with the
 * stored token to the "avatar" URL from ConfigProvider. The camera path checks runtime permissions
 * first. It then inserts an empty MediaStore entry and keeps its Uri in cameraUri for the camera
 * app to write into. onActivityResult deletes that entry on cancel; otherwise it copies the image
 * to one cache file, runs FileUtils.compressFile into a second and reads that back whole. The
 * server's answer picks a toast, code 3 also signs out, and the screen finishes after any answer.
 */
package com.obvitec.juyantickets.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.bean.AccountDBTask;
import com.obvitec.juyantickets.custom.AsyncHttpRequest;
import com.obvitec.juyantickets.custom.SignOutsExit;
import com.obvitec.juyantickets.kit.AppConstants;
import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.unit.LoaddingDialog;
import com.obvitec.juyantickets.util.FileUtils;
import com.obvitec.juyantickets.util.ToastUtils;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 更换头像: a photo from the camera or the gallery, compressed and uploaded to the server, then closes.
 */
public class AvatorActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onClick just before the capture starts. onActivityResult reads it back for
	 * REQ_CAMERA, both to load the photo and to delete the empty entry on cancel.
	 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avator);
		findViewById(R.id.takePhotoBtn).setOnClickListener(this);
		findViewById(R.id.pickPhotoBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pickPhotoBtn) {
			// The gallery path skips the permission checks below, and its result arrives in
			// onActivityResult under REQ_CHOOSE.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppConstants.REQ_CHOOSE);
			return;
		}
		// The manifest declares CAMERA, so the capture needs it granted; before Android 10 the
		// new gallery entry needs the storage grant. Once granted, the user taps again.
		String[] perms = Build.VERSION.SDK_INT < 29 ? new String[] { Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE } : new String[] { Manifest.permission.CAMERA };
		for (String perm : perms) {
			// On API 23 and up, the first missing grant triggers one request for the whole array
			// and stops. Below 23 permissions are granted at install, so the loop falls through.
			if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(perms, 0);
				return;
			}
		}
		// 拍照存入相册的新条目
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new ContentValues());
		// EXTRA_OUTPUT makes the camera write the full picture into cameraUri, so the result
		// Intent's data is not used for this request.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, AppConstants.REQ_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including the user backing out, ends here without an
		// upload.
		if (resultCode != RESULT_OK) {
			if (requestCode == AppConstants.REQ_CAMERA) {// 取消拍照，删掉空条目
				getContentResolver().delete(cameraUri, null, null);
			}
			return;
		}
		// For REQ_CHOOSE the picked image's Uri comes in the result Intent; for the camera it is
		// the entry inserted before capture.
		Uri uri = requestCode == AppConstants.REQ_CAMERA ? cameraUri : data.getData();
		File src = new File(getCacheDir(), "avator_src.jpg");
		File dst = new File(getCacheDir(), "avator.jpg");
		byte[] bytes;
		try {
			// The picture is copied to a file first, so any gallery's content Uri works.
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(src);
			byte[] buf = new byte[8192];
			// Copies in 8 KB blocks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			dst.delete();// 不是图片时没有dst，下面读取时报未找到
			FileUtils.compressFile(src.getPath(), dst.getPath());
			// The array is sized from the compressed file's length so readFully fills it exactly;
			// a 150,000-byte avator.jpg gives a 150,000-byte array.
			bytes = new byte[(int) dst.length()];
			DataInputStream din = new DataInputStream(new FileInputStream(dst));
			din.readFully(bytes);
			din.close();
		} catch (IOException e) {
			ToastUtils.showToast(this, "未找到该图片");
			return;
		}
		// NO_WRAP keeps the Base64 free of line breaks, so the form field is one continuous
		// string.
		upload(Base64.encodeToString(bytes, Base64.NO_WRAP));
	}

	private void upload(String image) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDBTask.getAccountBean().getAccessToken());
		params.put("image", image);
		// The dialog is removed first thing in the response callback, whatever the code.
		LoaddingDialog.createProgressDialog(this, "");
		new AsyncHttpRequest(this, ConfigProvider.getConfigUrl("avatar"), params,
				new AsyncHttpRequest.OnResponseListener() {
					@Override
					public void onResponse(int code, JSONObject data) {
						LoaddingDialog.removeLoddingDialog();
						// Code 2 needs no branch because AsyncHttpRequest already showed the
						// server's msg as a toast before calling back.
						if (code == 0) {
							ToastUtils.showToast(AvatorActivity.this, "头像修改成功");
						} else if (code == 1) {
							ToastUtils.showToast(AvatorActivity.this, "网络连接超时，请稍后再试");
						} else if (code == 3) {// 登录失效
							ToastUtils.showToast(AvatorActivity.this, "登录已失效，请重新登录");
							SignOutsExit.logOut(AvatorActivity.this, 1);
						}
						finish();
					}
				}).start();
	}
}
