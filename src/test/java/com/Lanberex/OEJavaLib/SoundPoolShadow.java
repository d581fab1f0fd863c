package com.Lanberex.OEJavaLib;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Robolectric's SoundPool loads no asset file descriptor: this one loads it as the path "fd:<length>". */
@Implements(SoundPool.class)
public class SoundPoolShadow extends ShadowSoundPool
{
	@Implementation
	protected int load(AssetFileDescriptor Afd, int Priority)
	{
		return load("fd:" + Afd.getLength(), Priority);
	}
}
