/*
 * Drives the social layer through the same named native calls the engine makes, and reads what it
 * reports back as log lines. Start sets the Play Games switch before the activity is created. The
 * tests then cover sign-in, sign-out across a restart, unlocks, score submits and overlays for
 * Google Play. For GameCircle they also cover switching it on after start, the delayed profile
 * fetch, and a service that is lost and then comes back. ShowOverlay relies on the overlay's hide
 * event being raised by the activity's next resume.
 */
package com.Lanberex.OEJavaLib.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.Lanberex.OEJavaLib.FarmLog;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Social.SocialManager.SocialEventType;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google Play games and Amazon GameCircle through the engine's social calls, once their switches are on. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/**
	 * Native code picks the API by its enum ordinal, so these are the values passed as the API
	 * argument.
	 */
	private static final int PLAY = SocialManager.SocialAPIType.SOCIAL_API_PLAY_SERVICE.ordinal();
	private static final int GC = SocialManager.SocialAPIType.SOCIAL_API_GAME_CIRCLE.ordinal();

	private ActivityController<OEJavaActivity> mController;

	@Before
	public void SetUp()
	{
		FarmLog.Clear();
	}

	/**
	 * Event lines carry the event's ordinal, so the test must build them the same way the
	 * reporting code writes them.
	 */
	private static String Event(SocialEventType Type)
	{
		return "JNIActivitySocialOnEvent " + Type.ordinal();
	}

	/**
	 * The flag only matters if it is set before setup() runs the activity's create.
	 */
	private void Start(boolean PlayService)
	{
		// The caller's switch, set before the activity's create
		OEJavaEngine.mSocialManager.EnablePlayService(PlayService);
		mController = Robolectric.buildActivity(OEJavaActivity.class).setup();
	}

	/** Shows an overlay: SHOW at once, HIDE on the next resume. */
	private void ShowOverlay(int OverlayType, int API, String ID)
	{
		FarmLog.CallNative("SocialShowOverlay", OverlayType, API, ID);
		// SHOW is reported at once, but HIDE only comes after the pause and resume that follow.
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW));
		mController.pause().resume();
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_HIDE));
	}

	@Test
	public void PlayServiceSignsInWithTheActivityAndOut()
	{
		Start(true);
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN));
		// "Player local" are the player fields this setup reports after sign-in.
		FarmLog.Await("JNIActivitySocialPlayerChanged Player local");
		assertTrue((Boolean) FarmLog.CallNative("SocialIsInit"));
		assertTrue((Boolean) FarmLog.CallNative("SocialCanSupportAPI", PLAY));
		assertFalse((Boolean) FarmLog.CallNative("SocialCanSupportAPI", GC));

		OEJavaEngine.mSocialManager.SignOut();
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_OUT));
		// After sign-out the player fields are empty, which is why the line has two trailing
		// spaces.
		FarmLog.Await("JNIActivitySocialPlayerChanged  ");

		// Signed out stays signed out over a restart, and requests are dropped without events
		FarmLog.Clear();
		// A full stop-and-restart cycle must not sign the player back in after an explicit
		// sign-out.
		mController.pause().stop().restart().start().resume();
		assertFalse(OEJavaEngine.mSocialManager.isSignedIn());
		FarmLog.CallNative("SocialUnlockAchievement", PLAY, "ach", 100f);
		FarmLog.CallNative("SocialShowOverlay", 1, PLAY, "");
		// The overlay request is dropped while signed out, so no activity was started for a
		// result.
		assertNull(shadowOf(mController.get()).getNextStartedActivityForResult());

		// The user's sign-in connects again; GL-thread calls keep their order
		FarmLog.CallNative("SocialSignIn");
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN));
		// These two checks show the requests dropped while signed out were not queued and replayed
		// after the new sign-in.
		assertFalse(FarmLog.Lines().contains(Event(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK)));
		assertFalse(FarmLog.Lines().contains(Event(SocialEventType.SOCIAL_EVENT_OVERLAY_DID_SHOW)));
	}

	@Test
	public void PlayServiceUnlocksSubmitsAndShowsOverlays()
	{
		Start(true);
		FarmLog.CallNative("SocialUnlockAchievement", PLAY, "ach", 100f);
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK));
		FarmLog.CallNative("SocialSubmitLeaderboard", PLAY, "board", 42L);
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT));
		// A failed submission has no score result
		OEJavaEngine.mSocialManager.onScoreSubmitted(1, new SubmitScoreResult("board")
		{
			@Override
			public Result getScoreResult(int TimeSpan)
			{
				return null;
			}
		});
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT_FAIL));

		ShowOverlay(SocialManager.SocialOverlayType.SOCIAL_OVERLAY_LEADERBOARDS.ordinal(), PLAY, "board");
		IntentForResult Started = shadowOf(mController.get()).getNextStartedActivityForResult();
		// Started.intent is the Play overlay intent; the leaderboard ID passed to ShowOverlay must
		// reach it as the "leaderboardId" extra.
		assertEquals(SocialManager.RC__PS_OVERLAY, Started.requestCode);
		assertEquals("board", Started.intent.getStringExtra("leaderboardId"));
	}

	@Test
	public void GameCircleSignsInUnlocksSubmitsAndShowsOverlays()
	{
		Start(false);
		// With both switches off after create, the social layer is not initialised.
		assertFalse((Boolean) FarmLog.CallNative("SocialIsInit"));
		OEJavaEngine.mSocialManager.EnableGameCircle(true);
		// Switching GameCircle on after start needs an explicit SocialInit before the layer
		// reports itself initialised.
		FarmLog.CallNative("SocialInit");
		assertTrue((Boolean) FarmLog.CallNative("SocialIsInit"));
		assertTrue((Boolean) FarmLog.CallNative("SocialCanSupportAPI", GC));
		assertFalse((Boolean) FarmLog.CallNative("SocialCanSupportAPI", PLAY));

		FarmLog.CallNative("SocialUnlockAchievement", GC, "ach", 50f);
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_ACHIEVEMENT_DID_UNLOCK));
		FarmLog.CallNative("SocialSubmitLeaderboard", GC, "board", 42L);
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_LEADERBOARD_DID_SUBMIT));
		ShowOverlay(SocialManager.SocialOverlayType.SOCIAL_OVERLAY_ACHIEVEMENTS.ordinal(), GC, "");

		// The profile is fetched three seconds after the service is ready
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN));
		FarmLog.Await("JNIActivitySocialPlayerChanged Player local");
	}

	@Test
	public void GameCircleChecksThePlayerAgainOnceTheLostServiceIsBack() throws Exception
	{
		Start(false);
		OEJavaEngine.mSocialManager.EnableGameCircle(true);
		FarmLog.CallNative("SocialInit");
		// The service goes before the profile check, due three seconds after it was ready
		Field Handler = SocialManager.class.getDeclaredField("mGameCircleHandler");
		Handler.setAccessible(true);
		((GameCircleHandler) Handler.get(OEJavaEngine.mSocialManager)).callback.onServiceNotReady(null);
		// Sleeping 3.5 s passes the three-second mark at which the profile check would have run.
		Thread.sleep(3500);
		assertFalse(FarmLog.Lines().contains(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN)));
		// Back on the next resume
		mController.pause().resume();
		FarmLog.Await(Event(SocialEventType.SOCIAL_EVENT_DID_SIGN_IN));
	}
}
