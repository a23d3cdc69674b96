/*
 * Offers camera, gallery or cancel when a web page asks for a file. Camera and gallery start an
 * activity for result with REQ_CAMERA or REQ_CHOOSE and dismiss the dialog, leaving
 * MainActivity.mUploadMessage set. Any cancel, including the back key and outside taps, answers
 * that callback with null and clears it.
 */
package com.obvitec.juyantickets.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.obvitec.juyantickets.R;
import com.obvitec.juyantickets.activity.MainActivity;
import com.obvitec.juyantickets.kit.AppConstants;

import java.io.File;

/**
 * Picture source for the page's file input: camera, gallery or cancel.
 */
public class SelectDialog extends Dialog {
	private Activity activity;

	public SelectDialog(final Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.dialog_select);
		View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.selectCamera) {
					openCamera();
				} else if (v.getId() == R.id.selectGallery) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, AppConstants.REQ_CHOOSE);
					// dismiss, unlike cancel, does not fire the cancel listener, so the pending
					// upload callback stays set for the picked result.
					dismiss();
				} else {
					cancel();
				}
			}
		};
		findViewById(R.id.selectCamera).setOnClickListener(click);
		findViewById(R.id.selectGallery).setOnClickListener(click);
		findViewById(R.id.selectCancel).setOnClickListener(click);
		// 取消（包括返回键和点击外部）时告诉网页没有选图
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (MainActivity.mUploadMessage != null) {
					MainActivity.mUploadMessage.onReceiveValue(null);
				}
				MainActivity.mUploadMessage = null;
			}
		});
	}

	/**
	 * Before the camera starts, the shared AppConstants instance receives the photo path, a
	 * compress_ path beside it in the app's external pictures folder, and the photo's file Uri.
	 */
	private void openCamera() {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The current milliseconds name the file, for example 123.jpg, whose compressed copy would
		// be compress_123.jpg in the same folder.
		String name = System.currentTimeMillis() + ".jpg";
		File image = new File(dir, name);
		Uri uri = Uri.fromFile(image);
		AppConstants constants = AppConstants.getInstance();
		constants.setImagePaths(image.getPath());
		constants.setCompressPath(new File(dir, "compress_" + name).getPath());
		constants.setCameraUri(uri);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, AppConstants.REQ_CAMERA);
		dismiss();
	}
}
