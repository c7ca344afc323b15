package de.nornelin.menu;

import de.nornelin.nativ.ISplashScreen;

/**
 * The splash screen handed to the platform. The platform shows nothing of its own while the menu
 * starts, so there is nothing to hold here.
 */
public class SplashScreen implements ISplashScreen
{
}
