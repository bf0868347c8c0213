/*
 * Holds PlaybackState, whose only values are Playing and Paused.
 */
package com.mivorio.dev337735.app730566;

public final class PlaybackEvents
{
	public enum PlaybackState
	{
		Playing,
		Paused
	}
}
