package com.amazon.ags.api.overlay;

/**
 * Stand-in for Amazon GameCircle's PopUpLocation: where the service's pop-ups appear.
 */
public enum PopUpLocation
{
	TOP_CENTER
}
