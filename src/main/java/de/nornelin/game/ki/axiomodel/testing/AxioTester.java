/*
 * Empty class in the testing package with no members or behavior.
 */
package de.nornelin.game.ki.axiomodel.testing;

public class AxioTester {
}
