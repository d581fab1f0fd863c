package com.Lanberex.TractorTrails;

/**
 * Created by the application; it has no calls of its own.
 */
public class SystemHandler
{
}
