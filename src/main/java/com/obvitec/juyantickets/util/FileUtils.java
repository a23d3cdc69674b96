/*
 * Small file helpers plus two image routines: getBitmapFormUri reads a content Uri twice, first
 * only for its size and then downsampled by a power of two, and compressFile re-encodes an image
 * file as JPEG.
 */
package com.obvitec.juyantickets.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与图片处理
 */
public class FileUtils {

	public static String getFileName(File file) {
		return file.getName();
	}

	/** 去掉路径前的file:// */
	public static String removeFile(String path) {
		return path.startsWith("file://") ? path.substring(7) : path;
	}

	public static void setMkdir(String path) {
		new File(path).mkdirs();
	}

	public static void copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1; an IOException is printed and the
			// method returns without telling the caller.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 按比例缩小读取图片，长边不超过800像素 */
	public static Bitmap getBitmapFormUri(Activity activity, Uri uri)
			throws FileNotFoundException, IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream input = activity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(input, null, opts);
		input.close();
		// Example: a 3000 by 2000 image tries 1 and 2 and stops at 4, because 3000/4 is 750, so it
		// decodes at about 750 by 500.
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longer / sample > 800) {
			sample *= 2;
		}
		// A fresh Options object has inJustDecodeBounds off, so the second decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		input = activity.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, opts);
		input.close();
		return bitmap;
	}

	/** 压缩为质量80的JPEG；src不是图片时不写dst */
	public static void compressFile(String src, String dst) {
		// decodeFile returns null for a missing or undecodable file.
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(dst);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
