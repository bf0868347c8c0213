package com.mivorio.dev337735.app730566;

/**
 * The largest bitmap that the hardware canvas draws, 0 until a probe view has recorded it.
 */
public final class TextureLimits
{
	public static int maxWidth = 0;
	public static int maxHeight = 0;
}
