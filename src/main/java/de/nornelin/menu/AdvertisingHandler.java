package de.nornelin.menu;

/**
 * STAND-IN: this build shows no advertising, so the handler does nothing.
 */
public class AdvertisingHandler
{
}
