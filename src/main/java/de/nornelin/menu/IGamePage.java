package de.nornelin.menu;

/**
 * Marks a page that shows the game board.
 */
public interface IGamePage
{
}
