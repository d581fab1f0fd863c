/*
 * Holds one compile-time flag, IAPDEBUG, fixed at false.
 */
package com.Lanberex.OEJavaLib.AmazonIAP;

public class AmazonIAPDefines 
{
	public static final boolean IAPDEBUG=false;
}
