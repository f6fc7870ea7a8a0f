package com.fentanex.nature.wallpapers;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
	@Override
	public void a(f_2 builder) {
		// Prefers ARGB_8888 decoding: four bytes per pixel, full colour and alpha.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
