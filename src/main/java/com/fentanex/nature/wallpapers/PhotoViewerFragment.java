/*
 * newInstance packs a page's path, title, caption and caption visibility into arguments and hands
 * over the shared image cache. onCreateView builds the page from those arguments and shows the
 * photo either at once from the cache or later through ThumbnailLoadTask. setCaptionState writes
 * visibility back into the arguments, so a page rebuilt later starts in the last requested state.
 */
package com.fentanex.nature.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo with its title and caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Held only in the object, not in the arguments.
	 */
	private ImageCache imageCache;
	/**
	 * Null until onCreateView runs; before then, setCaptionState only records the state.
	 */
	private View captionLayout;

	public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible,
			ImageCache imageCache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_page, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
		captionLayout = view.findViewById(R.id.captionLayout);
		// animate false applies the first state without a fade.
		setCaptionState(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

		// A page the system restored was not handed the cache.
		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		String path = args.getString(ARG_PATH);
		ImageView photo = view.findViewById(R.id.photo);
		// The tag names the path this view waits for. ThumbnailLoadTask shows its result only
		// while the tag still equals it.
		photo.setTag(path);
		BitmapDrawable drawable = imageCache.getDrawable(path, new ThumbnailLoadTask(photo, path));
		// On a hit the drawable is set and the tag cleared, since no load is pending. On a miss
		// getDrawable has started the task and returned null, and the tag stays until the task
		// delivers.
		if (drawable != null) {
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
		registerForContextMenu(photo);
		return view;
	}

	/**
	 * Shows or hides the title and caption, fading them when animate is true. The state is kept
	 * for a view that is not made yet.
	 */
	public void setCaptionState(boolean visible, boolean animate) {
		// Needs the arguments set by newInstance. Writing there first keeps the value when the
		// pager destroys and rebuilds this page's view.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (captionLayout != null) {
			if (animate) {
				captionLayout.startAnimation(AnimationUtils.loadAnimation(captionLayout.getContext(),
						visible ? android.R.anim.fade_in : android.R.anim.fade_out));
			}
			// GONE, so a hidden caption takes no room in the layout.
			captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
