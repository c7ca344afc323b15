/*
 * Contract for an object that runs a fast step and is told when it is added or removed.
 */
package de.nornelin.menu;

public interface FastRunner
  {
    public boolean runFast();
    public void runFastAdded();
    public void runFastRemoved();
  }
