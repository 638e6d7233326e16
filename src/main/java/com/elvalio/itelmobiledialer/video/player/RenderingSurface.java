package com.elvalio.itelmobiledialer.video.player;

import android.view.SurfaceHolder;

/**
 * The remote video surface as the players use it: a Surface for a decoder that renders itself, a
 * canvas for one that draws its frames.
 */
public class RenderingSurface {
	final SurfaceHolder holder;

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
	}
}
