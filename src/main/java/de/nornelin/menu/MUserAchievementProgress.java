package de.nornelin.menu;

/**
 * Progress of a user on one achievement. The game keeps that progress in MUser.getProgress(), so
 * this holds nothing.
 */
public class MUserAchievementProgress
{
}
