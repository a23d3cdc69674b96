package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's share image (by URL): nothing is loaded here.
 */
public class UMImage {
	public UMImage(Context context, String url) {
	}
}
