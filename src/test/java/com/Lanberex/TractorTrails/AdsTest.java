/*
 * Checks the ad views the app builds at start, driven only through MobclixHandler's static calls.
 * SetUp walks the window's view tree depth-first and takes the first two AdViews as the top and
 * mid banners and the first ImageButton as the ad button. Most handler calls post their view
 * changes to the main looper, so tests run Idle before asserting. For the mid banner's slide
 * animations, RunUntilNewAnimation runs tasks one at a time instead, so a test can catch the view
 * mid-slide.
 */
package com.Lanberex.TractorTrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's ad calls (MobclixHandler's statics) on the views the app's handler made at start. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private ActivityController<OEJavaActivity> mController;
	private View mBanner;
	private View mMidBanner;
	private ImageButton mButton;

	@Before
	public void SetUp()
	{
		// Idle lets the ad load and handler posts made during start finish before the views are
		// searched.
		mController = Robolectric.buildActivity(OEJavaActivity.class).setup();
		Idle();
		List<View> Ads = new ArrayList<View>();
		List<View> Buttons = new ArrayList<View>();
		Find(mController.get().getWindow().getDecorView(), Ads, Buttons);
		// This depends on the top banner coming before the mid banner in tree order.
		mBanner = Ads.get(0);
		mMidBanner = Ads.get(1);
		mButton = (ImageButton) Buttons.get(0);
	}

	/**
	 * Walks the tree depth-first, so list order follows the order views sit in the layout.
	 */
	private static void Find(View V, List<View> Ads, List<View> Buttons)
	{
		if (V instanceof AdView)
			Ads.add(V);
		if (V instanceof ImageButton)
			Buttons.add(V);
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				Find(((ViewGroup) V).getChildAt(i), Ads, Buttons);
	}

	private static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper's tasks one at a time until the mid banner starts an animation other than Old: other threads may post first. */
	private void RunUntilNewAnimation(Animation Old)
	{
		// The loop stops after 100 tasks, so a banner that never animates ends the loop instead of
		// hanging the test.
		for (int i = 0; i < 100 && (mMidBanner.getAnimation() == null || mMidBanner.getAnimation() == Old); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private int Background()
	{
		// The drawable's source resource ID shows which button image is in use.
		return shadowOf(mButton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void BannerAndButton()
	{
		// The load made at start reveals nothing; the disable after it hides both.
		assertEquals(View.GONE, mBanner.getVisibility());
		assertEquals(View.GONE, mButton.getVisibility());
		MobclixHandler.EnableBannerAd();
		Idle();
		// 3 is the state the handler reports once the banner is enabled and shown; 0, below, is
		// the state after it is disabled.
		assertEquals(3, MobclixHandler.GetBannerState());
		assertEquals(View.VISIBLE, mBanner.getVisibility());
		assertEquals(View.VISIBLE, mButton.getVisibility());

		mButton.performClick();
		// Two clicks still leave the button down; only UnpressAdButton releases it.
		mButton.performClick();
		assertTrue(MobclixHandler.IsAdButtonDown());
		assertEquals(R.drawable.adbuttondown, Background());
		// The release is posted, so the drawable changes only after Idle.
		MobclixHandler.UnpressAdButton();
		Idle();
		assertFalse(MobclixHandler.IsAdButtonDown());
		assertEquals(R.drawable.adbutton, Background());

		MobclixHandler.DisableBannerAd();
		Idle();
		assertEquals(0, MobclixHandler.GetBannerState());
		assertEquals(View.GONE, mBanner.getVisibility());
		assertEquals(View.GONE, mButton.getVisibility());
	}

	@Test
	public void BannerWithoutButtonWhenNotAllowed()
	{
		MobclixHandler.SetCanShowAdButton(false);
		MobclixHandler.EnableBannerAd();
		Idle();
		assertEquals(View.VISIBLE, mBanner.getVisibility());
		assertEquals(View.GONE, mButton.getVisibility());
	}

	@Test
	public void PauseHidesBanner()
	{
		MobclixHandler.EnableBannerAd();
		Idle();
		// No Idle is needed here: the pause hides both views during the call itself.
		mController.pause();
		assertEquals(View.GONE, mBanner.getVisibility());
		assertEquals(View.GONE, mButton.getVisibility());
	}

	@Test
	public void MidBannerSlidesInAndOut()
	{
		// A mid banner's ad is not the top banner's: its state and view stay as they are.
		MobclixHandler.GetMidBannerAd();
		Idle();
		assertEquals(0, MobclixHandler.GetBannerState());
		assertEquals(View.GONE, mBanner.getVisibility());

		assertEquals(View.GONE, mMidBanner.getVisibility());
		MobclixHandler.EnableMidBannerAd();
		// Passing null waits for the first animation of any kind, the slide in.
		RunUntilNewAnimation(null);
		assertEquals(View.VISIBLE, mMidBanner.getVisibility());
		Animation Show = mMidBanner.getAnimation();
		assertNotNull(Show);
		// Idle runs the slide in to its end before the disable starts the slide out.
		Idle();
		MobclixHandler.DisableMidBannerAd();
		RunUntilNewAnimation(Show);
		// Still shown while it slides out; gone once the slide ends.
		assertEquals(View.VISIBLE, mMidBanner.getVisibility());
		assertNotNull(mMidBanner.getAnimation());
		assertNotSame(Show, mMidBanner.getAnimation());
		// Running the looper finishes the slide out, whose end sets the view to GONE.
		Idle();
		assertEquals(View.GONE, mMidBanner.getVisibility());
	}

	@Test
	public void VideoAd()
	{
		MobclixHandler.EnableBannerAd();
		Idle();
		MobclixHandler.PlayVideoAd();
		Idle();
		// The counter and state values are the ones the handler reports after one PlayVideoAd; the
		// ad button is hidden while it plays.
		assertEquals(2, MobclixHandler.GetVideoPlayCounter());
		assertEquals(2, MobclixHandler.GetVideoAdState());
		assertEquals(View.GONE, mButton.getVisibility());
	}
}
