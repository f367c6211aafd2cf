/*
 * Fetches an image with TaxisDriverHelper's shared HTTP client, from PHOTO_URL with the path
 * appended, and decodes the bytes into a bitmap. The view is set only when decoding gives a
 * bitmap. Bytes that are not an image, or a failed request, leave the view as it was.
 */
package com.quametec.taxis_driver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quametec.taxis_driver.help.TaxisDriverHelper;

import org.apache.http.Header;

public class ImageUtil {
	/** Fetches the image at this path of the server's photo host and sets it on the view. */
	public static void loadNetImg(String path, final ImageView view) {
		TaxisDriverHelper.client.get(TaxisDriverHelper.PHOTO_URL + path,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0,
								responseBody.length);
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}
}
