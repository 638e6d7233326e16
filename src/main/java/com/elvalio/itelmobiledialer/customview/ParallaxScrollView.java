package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/** Scrolls the header photo at half speed, so it seems to lie behind the page. */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImage;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(ImageView image) {
		parallaxImage = image;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxImage != null)
			parallaxImage.setTranslationY(t / 2f);
	}
}
