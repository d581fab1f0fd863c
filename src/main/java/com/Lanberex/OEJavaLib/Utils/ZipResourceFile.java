package com.Lanberex.OEJavaLib.Utils;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 * An expansion (obb) zip file whose stored entries are read in place: a descriptor covers the
 * entry's bytes inside the zip file.
 */
public class ZipResourceFile
{
	private final File mFile;
	private final ZipFile mZip;
	
	public ZipResourceFile(String zipFileName) throws IOException
	{
		mFile = new File(zipFileName);
		mZip = ZipFile.builder().setFile(mFile).get();
	}
	
	/**
	 * Returns null when the zip has no such entry, or the entry is compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		ZipArchiveEntry entry = mZip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipEntry.STORED)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
