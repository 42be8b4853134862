/*
 * Keeps one shared handle that adds a full-screen ImageView to an activity's content root, showing
 * a color, a drawable or a network image loaded with Glide. Each init method first builds the view
 * once and captures android.R.id.content from the activity it receives. It then attaches the view
 * on the UI thread only if the view has no parent yet. hideBackground removes the view and drops
 * the shared handle, so the next getInstance starts with no view and no root.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class SGH5BackgroundHandle {


	/**
	 * Created on demand by getInstance and set back to null by hideBackground.
	 */
	private static SGH5BackgroundHandle instance;

	private ImageView backgroundImageView;

	private ViewGroup rootView;

	/**
	 * Returns the shared handle, creating a new one on first use or after hideBackground has
	 * cleared it.
	 */
	public static SGH5BackgroundHandle getInstance(){
		if(instance == null)
			instance = new SGH5BackgroundHandle();
		return instance;
	}

	/**
	 * A null or empty URL does nothing, not even building the view. Glide starts loading only
	 * after the view is attached, and crossFade fades the image in.
	 */
	public void initNetWorkBackground(final Activity activity, final String imageUrl){
		if(!TextUtils.isEmpty(imageUrl)) {
			initBackgroundImageView(activity);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The parent check stops a repeated call from adding the same view a second
					// time, which ViewGroup would reject with an exception.
					if(backgroundImageView.getParent() == null)
						rootView.addView(backgroundImageView);
					Glide.with(activity).load(imageUrl).crossFade().into(backgroundImageView);
				}
			});
		}
	}

	public void initBackground(final Activity activity, int color){
		initBackgroundImageView(activity);
		// The color is the view's background, so an image loaded later through
		// initNetWorkBackground draws over it.
		backgroundImageView.setBackgroundColor(color);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(backgroundImageView.getParent() == null)
					rootView.addView(backgroundImageView);
			}
		});
	}

	public void initBackground(final Activity activity, Drawable drawable){
		initBackgroundImageView(activity);
		backgroundImageView.setBackground(drawable);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(backgroundImageView.getParent() == null)
					rootView.addView(backgroundImageView);
			}
		});
	}

	/**
	 * The view and rootView are built only once per instance. The root captured from the first
	 * activity is reused by later calls, and a view already laid is not added again.
	 */
	private void initBackgroundImageView(Activity activity){
		if(backgroundImageView == null) {
			backgroundImageView = new ImageView(activity);
			backgroundImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			backgroundImageView.setAdjustViewBounds(false);
			backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			rootView = activity.findViewById(android.R.id.content);
		}
	}

	/**
	 * Does nothing until an init call has captured rootView. Any exception from the removal is
	 * swallowed.
	 */
	public void hideBackground(final Activity activity){
		if(rootView != null)
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						rootView.removeView(backgroundImageView);
						// After this, getInstance builds a fresh handle, and the next init
						// rebuilds the view from whichever activity it is given.
						instance = null;
					}catch (Exception ex){ }
				}
			});
	}
}
