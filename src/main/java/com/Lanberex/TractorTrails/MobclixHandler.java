/*
 * Shows a top banner with a remove-ad button beside it, a second centered banner and video ads on
 * top of an activity's content. Static entry points forward to the most recently constructed
 * instance. Instance work is posted to a Handler, so view changes run on the thread that built
 * this object. OnCreate builds the views and OnDestroy tears them down. The AdListener callbacks
 * update bannerState, and the Get*State methods report state enums as small integers, with 0
 * meaning none or no instance. Two counters, one for loads and one for shown buttons, keep the
 * banner and button from being reshown for the same load.
 */
package com.Lanberex.TractorTrails;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

public class MobclixHandler implements AdListener, Animation.AnimationListener {

	private static final String TAG = MobclixHandler.class.getSimpleName();

	/**
	 * Overwritten by every constructor call. While it is null, the static methods do nothing or
	 * return their defaults.
	 */
	public static MobclixHandler mainMobclixHandler = null;

	public MobclixHandler()
	{
		mainMobclixHandler = this;

		// Slides the view from 100 pixels above its place down into it over 500 ms; used when the
		// mid banner appears.
		showAnimation = new TranslateAnimation(0, 0, -100, 0);
		showAnimation.setDuration(500);

		// Reverse slide for hiding. Only this animation reports to onAnimationEnd, which then sets
		// the mid banner GONE.
		hideAnimation = new TranslateAnimation(0, 0, 0, -100);
		hideAnimation.setDuration(500);
		hideAnimation.setAnimationListener(this);

		videoPlayCounter = 0;
	}

	public void OnCreate(OEJavaActivity activity)
	{

		CreateAdViews(activity);

		// Configure AdColony with app and zone IDs.
		AdColony.configure(activity, "1.0.1", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
		// Enable AdColony in the onCreate method.
		AdColony.enable(true);
	}

	public void OnDestroy(OEJavaActivity activity)
	{
		DestroyAdViews();
	}

	public void OnStart(OEJavaActivity activity)
	{

	}

	public void OnResume(OEJavaActivity activity)
	{

	}

	public void OnPause(OEJavaActivity activity)
	{
		// Only the top banner and its button are hidden; the mid banner keeps its visibility.
		if(admobBanner != null)
		{
			admobBanner.setVisibility(View.GONE);
		}
		if(removeAdButton != null)
		{
			removeAdButton.setVisibility(View.GONE);
		}
	}

	private void CreateAdViews(OEJavaActivity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored both for the dp-to-pixel sizes below and for GetPixelDensity.
		pixelDensity = metrics.density;

		final int bannerWidth = 320;
		// The cast truncates. At density 1.5 the 320 dp banner is 480 px wide and the 100x50 dp
		// button is 150x75 px.
		final int bannerWidthPixels = (int)(bannerWidth * pixelDensity);
		final int buttonWidth = (int)(100 * pixelDensity);
		final int buttonHeight = (int)(50 * pixelDensity);

		// Create the layout
		RelativeLayout bannerLayout = new RelativeLayout(activity);
		// The banner and the button get separate full-screen overlays. buttonLayout is replaced
		// below when the button is created.
		RelativeLayout buttonLayout = new RelativeLayout(activity);

		if(admobBanner == null)
		{
			admobBanner = new com.google.ads.AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			admobBanner.setAdListener(this);

			// Add the banner to the layout.
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bannerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bannerLayout.addView(admobBanner, bannerParams);

			if(removeAdButton == null)
			{
				removeAdButton = new ImageButton(activity);
				removeAdButton.setBackgroundResource(R.drawable.adbutton);
				removeAdButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ButtonClick(v);
					}
				});

				buttonLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// A right margin equal to the banner width places the button just left of the
				// right-aligned 320 dp banner.
				buttonParams.rightMargin = bannerWidthPixels;
				buttonLayout.addView(removeAdButton, buttonParams);
			}

			AdRequest request = new AdRequest();
			// This load leaves loadBannerId at 0, equal to the initial showButtonId. Its
			// onReceiveAd therefore only sets bannerState and does not make the banner visible.
			admobBanner.loadAd(request);
		}

		if(admobMidBanner == null)
		{
			admobMidBanner = new com.google.ads.AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			admobMidBanner.setAdListener(this);

			// Add the mid banner to the layout, hidden until enabled.
			RelativeLayout.LayoutParams midBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			midBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			midBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerLayout.addView(admobMidBanner, midBannerParams);

			// Stays GONE until OnEnableMidBannerAd. showingMidBannerAd records whether the show
			// slide has run.
			admobMidBanner.setVisibility(View.GONE);
			showingMidBannerAd = false;
		}

		// FILL_PARENT makes each overlay cover the whole content area.
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(bannerLayout, frameParams);
		activity.addContentView(buttonLayout, frameParams);

		// Posted, so it runs after this method returns. It hides the banner and button and puts
		// bannerState back to None.
		OnDisableBannerAd();
	}

	/**
	 * After this, posted runnables and ad callbacks see null views and skip their view work.
	 */
	private void DestroyAdViews()
	{
		if(admobBanner != null)
		{
			admobBanner.stopLoading();
			admobBanner.destroy();
			admobBanner = null;
		}
		if(admobMidBanner != null)
		{
			admobMidBanner.stopLoading();
			admobMidBanner.destroy();
			admobMidBanner = null;
		}
		if(removeAdButton != null)
		{
			removeAdButton.setVisibility(View.GONE);
			removeAdButton = null;
		}
		// Makes GetBannerState and GetFullscreenState report 0.
		bannerState = BannerState.None;
		fullscreenState = FullscreenState.None;
	}

	/**
	 * Only latches the pressed flag and swaps the drawable. Repeated clicks while latched do
	 * nothing until OnUnpressAdButton clears the flag.
	 */
	public void ButtonClick(View v)
	{
		if(!isAdButtonDown)
		{
			isAdButtonDown = true;

			if(removeAdButton != null)
			{
				removeAdButton.setBackgroundResource(R.drawable.adbuttondown);
			}
		}
	}

	public void OnEnableBannerAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// Skips a new request while one is pending. Each new load bumps loadBannerId so
				// onReceiveAd can tell a fresh load from one already shown.
				if ((admobBanner != null) && (bannerState != BannerState.GettingAd)) {
					AdRequest request = new AdRequest();
					admobBanner.loadAd(request);

					loadBannerId++;
				}
				// Set even when admobBanner is null.
				bannerState = BannerState.GettingAd;
			}
		});
	}

	public void OnDisableBannerAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// Pause ads
				if (admobBanner != null) {
					admobBanner.stopLoading();
					if (admobBanner.getVisibility() != View.GONE) {
						admobBanner.setVisibility(View.GONE);
					}
				}
				if (removeAdButton != null) {
					if (removeAdButton.getVisibility() != View.GONE) {
						removeAdButton.setVisibility(View.GONE);
					}
				}

				// Resetting to None lets the next OnEnableBannerAd issue a load.
				bannerState = BannerState.None;
			}
		});
	}

	public void OnEnableMidBannerAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((admobMidBanner != null)) {
					// The slide runs only when coming from hidden. Repeated enables just make sure
					// the view is VISIBLE.
					if(!showingMidBannerAd)
					{
						showingMidBannerAd = true;
						admobMidBanner.startAnimation(showAnimation);
					}
					if(admobMidBanner.getVisibility() != View.VISIBLE)
					{
						admobMidBanner.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public void OnDisableMidBannerAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((admobMidBanner != null)) {
					// Loading stops only if the banner was showing. The view stays visible until
					// hideAnimation ends and onAnimationEnd hides it.
					if(showingMidBannerAd)
					{
						admobMidBanner.stopLoading();
						showingMidBannerAd = false;
						admobMidBanner.startAnimation(hideAnimation);
					}
				}
			}
		});
	}

	/**
	 * Loads without changing visibility. onReceiveAd ignores this view because it compares against
	 * admobBanner.
	 */
	public void OnGetMidBannerAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (admobMidBanner != null) {
					AdRequest request = new AdRequest();
					admobMidBanner.loadAd(request);
				}
			}
		});
	}

	public void OnUnpressAdButton()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reverses ButtonClick: it clears the latch and restores the normal drawable.
				if(isAdButtonDown)
				{
					isAdButtonDown = false;

					if(removeAdButton != null)
					{
						removeAdButton.setBackgroundResource(R.drawable.adbutton);
					}
				}
			}
		});
	}

	public void OnPlayVideoAd()
	{
		m_UIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if(removeAdButton != null)
				{
					removeAdButton.setVisibility(View.GONE);
				}
				// A new video resets the counter to 0. The listener then adds 1 on start and 1 on
				// finish, so GetVideoPlayCounter reads 2 after one full play. While a video is
				// Playing, a call only hides the button.
				if(videoState != VideoState.Playing)
				{
					videoPlayCounter = 0;
					AdColonyVideoAd ad = new AdColonyVideoAd();
					ad.show(new AdColonyVideoListener() {
						@Override
						public void onAdColonyVideoStarted() {
							videoPlayCounter++;
							videoState = VideoState.Playing;
						}

						@Override
						public void onAdColonyVideoFinished() {
							videoPlayCounter++;
							videoState = VideoState.Finished;
						}
					});
				}
			}
		});
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Also guards against the view having been destroyed before the slide ended.
		if ((animation == hideAnimation) && (admobMidBanner != null) && (admobMidBanner.getVisibility() != View.GONE))
		{
			admobMidBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onDismissScreen(Ad ad)
	{
		// Identity check, so events from the mid banner leave bannerState alone.
		if(ad == admobBanner)
		{
			bannerState = BannerState.DismissedAd;
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
	{
		if(ad == admobBanner)
		{
			bannerState = BannerState.FailedGettingAd;
		}
	}

	@Override
	public void onLeaveApplication(Ad ad)
	{
	
	}

	@Override
	public void onPresentScreen(Ad ad)
	{
	
	}


	@Override
	public void onReceiveAd(Ad ad)
	{
		if(ad == admobBanner)
		{
			// For example, after OnEnableBannerAd raises loadBannerId to 1, the first receive
			// shows the banner and button and sets showButtonId to 1. Later receives for that load
			// skip this block. If canShowRemoveButton is false, showButtonId is not updated, so
			// later receives for the load show the banner again.
			if(showButtonId != loadBannerId)
			{
				if(admobBanner != null)
				{
					admobBanner.setVisibility(View.VISIBLE);
				}
				if(removeAdButton != null)
				{
					if(canShowRemoveButton) {
						showButtonId = loadBannerId;
						removeAdButton.setVisibility(View.VISIBLE);
					}
				}
			}

			// Reached even when the visibility block was skipped.
			bannerState = BannerState.ShowingAd;
		}
	}

	public static boolean IsAdButtonDown()
	{
		// Reads the flag that ButtonClick latches; false when no instance exists.
		return (mainMobclixHandler != null) ? mainMobclixHandler.isAdButtonDown : false;
	}

	public static void UnpressAdButton()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnUnpressAdButton();
		}
	}

	public static void SetCanShowAdButton(boolean showAdButton)
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.canShowRemoveButton = showAdButton;
		}
	}

	public static void EnableBannerAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnEnableBannerAd();
		}
	}

	public static void DisableBannerAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnDisableBannerAd();
		}
	}

	/**
	 * Maps the enum to 0 through 5 in declaration order. An unmatched state or a missing instance
	 * gives 0.
	 */
	public static int GetBannerState()
	{
		if(mainMobclixHandler != null)
		{
			if(mainMobclixHandler.bannerState == BannerState.None)
			{
				return 0;
			}
			else if(mainMobclixHandler.bannerState == BannerState.GettingAd)
			{
				return 1;
			}
			else if(mainMobclixHandler.bannerState == BannerState.DownloadedAd)
			{
				return 2;
			}
			else if(mainMobclixHandler.bannerState == BannerState.ShowingAd)
			{
				return 3;
			}
			else if(mainMobclixHandler.bannerState == BannerState.DismissedAd)
			{
				return 4;
			}
			else if(mainMobclixHandler.bannerState == BannerState.FailedGettingAd)
			{
				return 5;
			}
		}
		return 0;
	}

	public static void EnableMidBannerAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnEnableMidBannerAd();
		}
	}

	public static void DisableMidBannerAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnDisableMidBannerAd();
		}
	}

	public static void GetMidBannerAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnGetMidBannerAd();
		}
	}

	public static void EnableRectangleAd()
	{
	}

	public static void DisableRectangleAd()
	{
	}

	public static void GetFullscreenAd()
	{
	}

	public static void DisplayFullscreenAd()
	{
	}
	
	/**
	 * Same 0 to 5 mapping as GetBannerState, applied to fullscreenState.
	 */
	public static int GetFullscreenState()
	{
		if(mainMobclixHandler != null)
		{
			if(mainMobclixHandler.fullscreenState == FullscreenState.None)
			{
				return 0;
			}
			else if(mainMobclixHandler.fullscreenState == FullscreenState.GettingAd)
			{
				return 1;
			}
			else if(mainMobclixHandler.fullscreenState == FullscreenState.DownloadedAd)
			{
				return 2;
			}
			else if(mainMobclixHandler.fullscreenState == FullscreenState.ShowingAd)
			{
				return 3;
			}
			else if(mainMobclixHandler.fullscreenState == FullscreenState.DismissedAd)
			{
				return 4;
			}
			else if(mainMobclixHandler.fullscreenState == FullscreenState.FailedGettingAd)
			{
				return 5;
			}
		}
		return 0;
	}

	public static void PlayVideoAd()
	{
		if(mainMobclixHandler != null)
		{
			mainMobclixHandler.OnPlayVideoAd();
		}
	}

	public static int GetVideoPlayCounter()
	{
		return (mainMobclixHandler != null) ? mainMobclixHandler.videoPlayCounter : 0;
	}

	/**
	 * Maps None, Playing and Finished to 0, 1 and 2.
	 */
	public static int GetVideoAdState()
	{
		if(mainMobclixHandler != null)
		{
			if(mainMobclixHandler.videoState == VideoState.None)
			{
				return 0;
			}
			else if(mainMobclixHandler.videoState == VideoState.Playing)
			{
				return 1;
			}
			else if(mainMobclixHandler.videoState == VideoState.Finished)
			{
				return 2;
			}
		}
		return 0;
	}

	public static float GetPixelDensity()
	{
		// 1.0 until CreateAdViews has read the display metrics.
		return (mainMobclixHandler != null) ? mainMobclixHandler.pixelDensity : 1.0f;
	}
	
	public enum BannerState
	{
		None,
		GettingAd,
		DownloadedAd,
		ShowingAd,
		DismissedAd,
		FailedGettingAd
	}
	
	public enum FullscreenState
	{
		None,		
		GettingAd,
		DownloadedAd,
		ShowingAd,
		DismissedAd,
		FailedGettingAd
	}

	public enum VideoState
	{
		None,
		Playing,
		Finished
	}

	private com.google.ads.AdView	admobBanner;
	private com.google.ads.AdView	admobMidBanner;
	/**
	 * Bound to the Looper of the thread that constructs this object, which must have one. All
	 * posted runnables run there.
	 */
	private Handler m_UIThreadHandler = new Handler();
	
	private BannerState		bannerState = BannerState.None;
	private FullscreenState		fullscreenState = FullscreenState.None;

	private ImageButton removeAdButton = null;
	private boolean isAdButtonDown = false;
	private VideoState videoState = VideoState.None;

	private float pixelDensity = 1.0f;
	private boolean canShowRemoveButton = true;

	/**
	 * loadBannerId counts loads made by OnEnableBannerAd. showButtonId holds the load whose button
	 * was last shown, and onReceiveAd compares the two.
	 */
	private int loadBannerId = 0;
	private int showButtonId = 0;
	private boolean showingMidBannerAd = false;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;

	/**
	 * Reset to 0 by OnPlayVideoAd and raised by the video listener.
	 */
	private int videoPlayCounter = 0;
}
