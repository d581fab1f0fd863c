/*
 * Logs messages at info level under the tag OEJavaLib.
 */
package com.Lanberex.OEJavaLib.Utils;

public class GeneralUtils
{
	public static void Log(String Message)
	{
		android.util.Log.i("OEJavaLib", Message);
	}
}
