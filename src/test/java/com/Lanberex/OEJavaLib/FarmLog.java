package com.Lanberex.OEJavaLib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Reads what reached the engine stand-in (libFarm writes one line per native call to FARM_LOG),
 * and calls OEJavaNative's private static methods the way the native engine does.
 */
public final class FarmLog
{
	private static Path Log()
	{
		return Paths.get(System.getenv("FARM_LOG"));
	}

	public static void Clear()
	{
		try
		{
			Files.deleteIfExists(Log());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static List<String> Lines()
	{
		try
		{
			return Files.exists(Log()) ? Files.readAllLines(Log()) : new ArrayList<String>();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Waits up to ten seconds for a line that starts with Prefix (GL thread calls come later). */
	public static String Await(String Prefix)
	{
		long End = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < End)
		{
			for (String Line : Lines())
				if (Line.startsWith(Prefix))
					return Line;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		fail("no native call " + Prefix + " in " + Lines());
		return null;
	}

	/** Runs the main looper, where other threads' answers are posted, until Done holds (five seconds at most). */
	public static void Settle(BooleanSupplier Done)
	{
		for (long End = System.currentTimeMillis() + 5000; ; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (Done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > End)
				fail("timed out; native calls: " + Lines());
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** Calls OEJavaNative's private static method Name, as the native engine does. */
	public static Object CallNative(String Name, Object... Args)
	{
		for (Method M : OEJavaNative.class.getDeclaredMethods())
		{
			if (M.getName().equals(Name))
			{
				try
				{
					M.setAccessible(true);
					return M.invoke(null, Args);
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException(Name);
	}
}
