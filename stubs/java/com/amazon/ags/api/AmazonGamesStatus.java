package com.amazon.ags.api;

/**
 * Stand-in for Amazon GameCircle's AmazonGamesStatus: why the service is not ready.
 */
public enum AmazonGamesStatus
{
}
