package com.dalbetra.utils;

import android.widget.ImageView;

/**
 * VideoCanvas keeps one for the image view that shows its video; nothing more is asked of it.
 */
public class Imagedeal {

	private Imagedeal() {
	}

	public static Imagedeal getdeal(ImageView imageView) {
		return new Imagedeal();
	}
}
