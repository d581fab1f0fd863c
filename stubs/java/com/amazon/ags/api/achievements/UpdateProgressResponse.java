package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

/**
 * Stand-in for Amazon GameCircle's UpdateProgressResponse: the answer to an achievement update.
 */
public class UpdateProgressResponse extends RequestResponse
{
}
