/*
 * Checks the app's util helpers. It covers Tool's title-and-query parsing, Base64 round trips and
 * comma splitting, and ToTpEncryption against the RFC 6238 SHA-1 test times. It also checks that a
 * QR code with the logo drawn over its centre still decodes with ZXing.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obvitec.juyantickets.kit.MyApplication;
import com.obvitec.juyantickets.util.QrScanBitmap;
import com.obvitec.juyantickets.util.ToTpEncryption;
import com.obvitec.juyantickets.util.Tool;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;

public class UtilTest extends AppTest {
	// util: page-title and jy:// link parameters, list splitting, Base64 pay links.
	@Test
	public void toolParsesTitlesLinksAndLists() throws Exception {
		// Text before '?' acts as the page title; only the pairs after it become entries, so a
		// bare title such as "我的" gives an empty map.
		Map<String, String> title = Tool.urlStringToMap("在线购票?isPullToRefresh=1&shopid=7");
		assertEquals("1", title.get("isPullToRefresh"));
		assertEquals("7", title.get("shopid"));
		String url = "http://localhost:8080/payresult?orderid=12";
		// The encoded URL is 56 characters long, and 56 mod 3 = 2, so the Base64 output ends in
		// one '=' pad.
		String back = Tool.encryptBase64(URLEncoder.encode(url, "UTF-8"));
		assertTrue(back.endsWith("="));
		Map<String, String> link = Tool.urlStringToMap("jy://WxPay?appid=wx5&redirecturi=" + back);
		// The pad survives only if urlStringToMap splits each pair at its first '=', which this
		// line checks.
		assertEquals(back, link.get("redirecturi"));
		// This undoes both steps in reverse order: Base64 decode, then URL decode.
		assertEquals(url, Tool.decodeString(Tool.decoderBase64(link.get("redirecturi"))));
		assertTrue(Tool.urlStringToMap("我的").isEmpty());
		assertNull(Tool.getSplitMsg(null));
		assertNull(Tool.getSplitMsg(""));
		// The split is on commas only, so a newline stays inside its element; null and empty input
		// give null rather than an empty array.
		assertArrayEquals(new String[] { "a\nb", "c" }, Tool.getSplitMsg("a\nb,c"));
	}

	// util: the QR pass code is RFC 6238 TOTP (SHA-1 vectors).
	@Test
	public void totpMatchesRfc6238() {
		// The secret is the 20-byte ASCII string of the RFC vectors. With their 30-second step,
		// time 59 gives counter 1, and 1111111109 gives counter 37037036.
		assertEquals("287082", ToTpEncryption.totpEncode("12345678901234567890", 59));
		assertEquals("081804", ToTpEncryption.totpEncode("12345678901234567890", 1111111109));
	}

	// util: the home QR with the logo in its centre scans back to its text.
	@Test
	public void qrCodeWithLogoDecodes() throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 2 decodes the logo at half its width and height.
		opts.inSampleSize = 2;
		Bitmap logo = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.logo, opts);
		String text = "a1b2c3d4e5|287082";
		Bitmap qr = QrScanBitmap.getInstance().createQRCode(MyApplication.getInstance(), text, logo, true);
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		// getPixels fills px row by row with stride w, which is the ARGB layout that
		// RGBLuminanceSource reads.
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// decode throws NotFoundException when no code can be found, so a logo that hides too much
		// fails the test here rather than giving wrong text.
		assertEquals(text, new MultiFormatReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
	}
}
