/*
 * Opens files from the app's assets through the shared context and decodes them into bitmaps,
 * returning null when the asset cannot be opened and closing the stream in a finally block after
 * decoding.
 */
package com.syneno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppHelper;

public class AssetUtils {
	public static InputStream openAsset(String path) {
		try {
			return AppHelper.getContext().getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap decodeAssetBitmap(String path) {
		InputStream in = openAsset(path);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
