/*
 * Encodes text as a square QR bitmap sized from the screen width, filled black on white pixel by
 * pixel, with the given logo scaled into its centre. The highest error correction level lets the
 * code still be read with its middle covered by the logo.
 */
package com.obvitec.juyantickets.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成中间带logo的二维码
 */
public class QrScanBitmap {

	private static QrScanBitmap instance;

	public static QrScanBitmap getInstance() {
		if (instance == null) {
			instance = new QrScanBitmap();
		}
		return instance;
	}

	/**
	 * @param home 为true时用首页尺寸（屏宽约60%），否则全屏尺寸（约85%）
	 */
	public Bitmap createQRCode(Context context, String text, Bitmap logo, boolean home) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a screen 1080 pixels wide gives 648 for home and 918 otherwise; integer
		// division drops any fraction.
		int size = home ? width * 60 / 100 : width * 85 / 100;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			// An encoding failure returns null, so callers must handle a null bitmap.
			return null;
		}
		// Row-major: index y*size+x holds column x of row y, the layout setPixels reads with
		// stride size.
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		// logo约为二维码边长的1/5，画在中间
		int side = size / 5;
		Bitmap scaled = Bitmap.createScaledBitmap(logo, side, side, true);
		// Example: size 648 gives a 129-pixel logo drawn at offset 259 on both axes.
		new Canvas(bitmap).drawBitmap(scaled, (size - side) / 2, (size - side) / 2, null);
		return bitmap;
	}
}
