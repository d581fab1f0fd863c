/*
 * Declares an empty public class in the Google IAP package, with no members.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

public class Security {

}
