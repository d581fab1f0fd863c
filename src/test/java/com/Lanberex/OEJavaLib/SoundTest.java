/*
 * Tests sound effects and music, with the sound sources read from an expansion file. Before each
 * test, a 52-byte WAV is stored in an OBB zip at the path the engine looks in, and the engine is
 * told to pick up the expansion paths. Sound effects go through the SoundPool shadow: the tests
 * cover handles, loading, per-sound settings, the master volume and bad handles. Music goes
 * through ShadowMediaPlayer: players are collected as they are created, so the tests can follow
 * each track's state across pause, resume, completion, stop and reload.
 */
package com.Lanberex.OEJavaLib;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;

/** The game's sounds come from its expansion file: the test writes one holding a tiny WAV. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	/**
	 * The shadow names a descriptor by its length, and the WAV is 52 bytes: a 44-byte header plus
	 * 8 data bytes.
	 */
	static final String PATH = "fd:52";	// how SoundPoolShadow names the loaded WAV

	@Before
	public void WriteExpansionFile() throws IOException
	{
		// Header layout: "RIFF", a chunk size of 44 (52 minus 8), "WAVEfmt ", a fmt size of 16,
		// then 0x10001 as two little-endian shorts (PCM format 1, mono). Next come 8000 Hz and
		// 8000 bytes/s, then 0x80001 (block align 1, 8 bits), "data" and 8 bytes. The 8 sample
		// bytes left over stay zero.
		ByteBuffer Wav = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);	// 8 samples of 8 bits
		Wav.put("RIFF".getBytes()).putInt(44).put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001)
			.putInt(8000).putInt(8000).putInt(0x80001).put("data".getBytes()).putInt(8);
		// A STORED zip entry must declare its size and CRC before its data, or ZipOutputStream
		// rejects it.
		CRC32 Crc = new CRC32();
		Crc.update(Wav.array());
		// External storage must read as mounted, or the OBB directory below would not be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File Dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.Lanberex.TractorTrails");
		Dir.mkdirs();
		try (ZipOutputStream Zip = new ZipOutputStream(new FileOutputStream(new File(Dir, "main.1.com.Lanberex.TractorTrails.obb"))))
		{
			ZipEntry Entry = new ZipEntry("assets/hit.wav");
			Entry.setMethod(ZipEntry.STORED);
			Entry.setSize(52);
			Entry.setCrc(Crc.getValue());
			Zip.putNextEntry(Entry);
			Zip.write(Wav.array());
		}
		// As when the expansion download completes
		OEJavaEngine.SetExpansionFilePaths();
	}

	@Test
	public void SoundEffectsPlayWithTheirSettingsAndHandlesAreReused()
	{
		int Sound = (Integer) FarmLog.CallNative("CreateSound", "hit.wav");
		// The first sound gets handle 0, and an asset missing from the expansion gives -1.
		assertEquals(0, Sound);
		assertEquals(-1, FarmLog.CallNative("CreateSound", "missing.wav"));
		SoundPoolShadow Pool = Shadow.extract(OEJavaSoundManager.mSFXPlayer);
		FarmLog.CallNative("PlaySound", Sound);	// dropped: not loaded yet
		// This marks the load as done, which the next PlaySound needs.
		Pool.notifyPathLoaded(PATH, true);
		FarmLog.CallNative("SetSoundPitch", Sound, 1.5f);
		FarmLog.CallNative("SetSoundVolume", Sound, 0.5f);
		FarmLog.CallNative("SetSoundLoop", Sound, true);
		FarmLog.CallNative("SetSFXMasterVolume", 0.8f);
		assertEquals(0.8f, (Float) FarmLog.CallNative("GetSFXMasterVolume"), 0);
		FarmLog.CallNative("PlaySound", Sound);
		// -1, an index never handed out (1) and an out-of-range one (256) must not play, fail, or
		// affect handle 0.
		for (int Bad : new int[] { -1, 1, 256 })
		{
			FarmLog.CallNative("PlaySound", Bad);
			FarmLog.CallNative("DestroySound", Bad);
		}
		List<Playback> Plays = Pool.getPathPlaybacks(PATH);
		// Only one playback exists. Its volume of 0.4 is the sound volume 0.5 times the master
		// 0.8, on both channels, at priority 0. A loop of -1 (SoundPool's repeat forever) comes
		// from SetSoundLoop true, and the rate 1.5 from the pitch.
		assertEquals(Arrays.asList(new Playback(Plays.get(0).soundId, 0.4f, 0.4f, 0, -1, 1.5f)), Plays);

		FarmLog.CallNative("DestroySound", Sound);
		// After DestroySound, the freed slot is given out again, so the same handle comes back.
		assertEquals(Sound, FarmLog.CallNative("CreateSound", "hit.wav"));
	}

	private static List<ShadowMediaPlayer> Players()
	{
		final List<ShadowMediaPlayer> Players = new ArrayList<ShadowMediaPlayer>();
		// Each media source reports a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(Source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((Player, Shadow) -> {
			// Calls made in a wrong player state are emulated as on a device, so the states
			// asserted below follow real rules.
			Shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);	// as a device does
			Players.add(Shadow);
		});
		return Players;
	}

	@Test
	public void MusicLoopsOrNotPausesResumesStopsAndKeepsItsVolume()
	{
		List<ShadowMediaPlayer> Players = Players();
		// The volume is set before any track exists, and the player created next must still start
		// at 0.3.
		FarmLog.CallNative("SetMusicVolume", 0.3f);	// with no track: kept for the next one
		FarmLog.CallNative("PlayMusic", "hit.wav", false);
		ShadowMediaPlayer Once = Players.get(0);
		assertEquals(State.STARTED, Once.getState());
		assertEquals(0.3f, Once.getLeftVolume(), 0);
		FarmLog.CallNative("PauseMusic");
		assertEquals(State.PAUSED, Once.getState());
		FarmLog.CallNative("ResumeMusic");
		assertEquals(State.STARTED, Once.getState());
		// The shadow does not reach completion by itself, so the state is set and the listener
		// fired by hand.
		Once.setState(State.PLAYBACK_COMPLETED);	// at its end, a track restarts only when looping
		Once.invokeCompletionListener();
		assertEquals(State.PLAYBACK_COMPLETED, Once.getState());

		FarmLog.CallNative("PlayMusic", "hit.wav", true);
		ShadowMediaPlayer Looped = Players.get(1);
		// Starting a new track releases the previous player, which moves it to END.
		assertEquals(State.END, Once.getState());
		assertEquals(0.3f, Looped.getLeftVolume(), 0);
		Looped.setState(State.PLAYBACK_COMPLETED);
		Looped.invokeCompletionListener();
		// A looping track restarts from its completion listener.
		assertEquals(State.STARTED, Looped.getState());
		FarmLog.CallNative("StopMusic");
		assertEquals(State.END, Looped.getState());
	}

	@Test
	public void MusicPlaysAgainAfterAStopOrAReloadWhilePlaying()
	{
		List<ShadowMediaPlayer> Players = Players();
		OEJavaMusicObject Music = new OEJavaMusicObject(RuntimeEnvironment.getApplication(), "hit.wav");
		Music.play();
		Music.stop();
		Music.play();
		assertEquals(State.STARTED, Players.get(0).getState());
		// Reloading the asset creates a second player, and play must start that one.
		Music.createWithAsset(RuntimeEnvironment.getApplication(), "hit.wav");
		Music.play();
		assertEquals(State.STARTED, Players.get(1).getState());
	}
}
