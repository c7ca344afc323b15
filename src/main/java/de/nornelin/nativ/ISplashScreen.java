package de.nornelin.nativ;

/** The splash screen the factory hands to the platform; the Simulator shows none. */
public interface ISplashScreen {
}
