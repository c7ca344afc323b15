package de.nornelin.menu;

/**
 * STAND-IN: this build shows no ad banners, so no banner takes any height.
 */
public class AdMobHandler
{
	public static int getSmartBannerTopHeight()
	{
		return 0;
	}
}
