// Stand-in for the ad network's configuration: only the ad positions that the screens name.
package com.mivorio.dev337735.app730566;

public final class AdConfig
{
	public enum AdPosition
	{
		CONTENT
	}
}
