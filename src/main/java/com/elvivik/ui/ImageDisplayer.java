package com.elvivik.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Displays the image. Once the image is displayed, clears any animation that
 * the view might have.
 * 
 */
public class ImageDisplayer implements Runnable {
	public Bitmap bmp;
	public ImageView view;

	public ImageDisplayer(ImageView view, Bitmap bmp) {
		this.view = view;
		this.bmp = bmp;
	}

	/**
	 * Does nothing when no view was given. The bitmap is set before the animation is cleared.
	 */
	public void run() {
		if (view != null) {
			view.setImageBitmap(bmp);
			view.clearAnimation(); // clear the animation of the image that was
									// displayed.
		}
	}
}
