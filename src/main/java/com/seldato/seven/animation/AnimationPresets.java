/*
 * Keeps one shared set of ready-made view animations in public fields, created lazily by
 * getInstance. Every field stays null until initAll runs all six builders, so callers must call it
 * before reading any field. Calling it again replaces each field with new objects.
 */
package com.seldato.seven.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationPresets {

	private static AnimationPresets instance = null;

	private AnimationPresets() {}

	public static AnimationPresets getInstance() {
		if (instance == null)
			instance = new AnimationPresets();
		return instance;
	}

	/**
	 * Slides in from one parent width to the right while fading in, both over 300 ms. The true
	 * argument makes the children share the set's interpolator.
	 */
	public AnimationSet enterFromRight = null;
	private void buildEnterFromRight() {
		enterFromRight = new AnimationSet(true);

		TranslateAnimation slideInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		slideInFromRight.setDuration(300);
		enterFromRight.addAnimation(slideInFromRight);

		AlphaAnimation transparentToOpaque = new AlphaAnimation(0.0f, 1.0f);
		transparentToOpaque.setDuration(300);
		enterFromRight.addAnimation(transparentToOpaque);
	}

	public AnimationSet exitToLeft = null;
	private void buildExitToLeft() {
		exitToLeft = new AnimationSet(true);

		// The start X is absolute 0 and the end is -1 parent width, so the view leaves fully to
		// the left while it fades out.
		TranslateAnimation slideOutToLeft = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		slideOutToLeft.setDuration(300);
		exitToLeft.addAnimation(slideOutToLeft);

		AlphaAnimation opaqueToTransparent = new AlphaAnimation(1.0f, 0.0f);
		opaqueToTransparent.setDuration(300);
		exitToLeft.addAnimation(opaqueToTransparent);
	}

	public Animation fadeIn = null;
	private void buildFadeIn() {
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		// Fades in over one second with no start delay.
		fadeIn.setDuration(1000);
		fadeIn.setStartOffset(0);
	}

	public AnimationSet scaleRotate = null;
	private void buildScaleRotate() {
		scaleRotate = new AnimationSet(true);

		// Scaling from 1.0 to 1.0 on both axes leaves the size unchanged, so only the rotation
		// below is visible.
		ScaleAnimation s = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		s.setFillAfter(true);
		s.setDuration(500);
		scaleRotate.addAnimation(s);

		// Turns a half turn to -180 degrees about the view's centre over 500 ms.
		RotateAnimation a = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		a.setDuration(500);
		scaleRotate.addAnimation(a);
	}

	public AnimationSet enterFromBottom = null;
	private void buildEnterFromBottom() {
		enterFromBottom = new AnimationSet(true);

		// Y moves from one parent height below up to its place.
		TranslateAnimation slideInFromBottom = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f);
		slideInFromBottom.setDuration(300);
		enterFromBottom.addAnimation(slideInFromBottom);

		AlphaAnimation transparentToOpaque = new AlphaAnimation(0.0f, 1.0f);
		transparentToOpaque.setDuration(300);
		enterFromBottom.addAnimation(transparentToOpaque);
	}

	public AnimationSet exitToTop = null;
	private void buildExitToTop() {
		exitToTop = new AnimationSet(true);

		// Y moves from its place up by one parent height.
		TranslateAnimation slideOutToTop = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		slideOutToTop.setDuration(300);
		exitToTop.addAnimation(slideOutToTop);

		AlphaAnimation opaqueToTransparent = new AlphaAnimation(1.0f, 0.0f);
		opaqueToTransparent.setDuration(300);
		exitToTop.addAnimation(opaqueToTransparent);
	}

	/**
	 * Must run before any field is used, since each field is null until its builder runs.
	 */
	public void initAll() {
		buildEnterFromRight();
		buildExitToLeft();
		buildFadeIn();
		buildScaleRotate();
		buildEnterFromBottom();
		buildExitToTop();
	}
}
