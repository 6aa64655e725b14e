package com.dalbetra.utils;

import android.widget.ImageView;

/**
 * Belongs to the image view that shows a video.
 */
public class Imagedeal {

	private ImageView imageView;

	private Imagedeal(ImageView imageView) {
		this.imageView = imageView;
	}

	public static Imagedeal getdeal(ImageView imageView) {
		return new Imagedeal(imageView);
	}
}
