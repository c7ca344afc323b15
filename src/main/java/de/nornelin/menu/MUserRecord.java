package de.nornelin.menu;

/**
 * A user's entry in a record list. The game keeps no per-user records, so it holds nothing.
 */
public class MUserRecord
{
}
