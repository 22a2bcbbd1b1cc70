package com.galnodex.weatherwearfree;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads the named asset bitmap off the UI thread and sets it on the ImageView.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;

	public BitmapWorkerTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... names) {
		return WeatherModel.loadBitmapFromAssets(names[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}
}
