/*
 * Points the data folder at a not yet existing subfolder of a temporary directory and round-trips
 * files there. A missing text file reads as an empty list and missing bytes read as null. Text
 * lines, one of them non-ASCII, come back equal, and deleting one file leaves the other in place.
 */
package de.nornelin.nativ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesRoundTripInTheDataFolder() throws Exception {
		System.setProperty("axio.dataDir", tmp.getRoot().getPath() + "/data");
		assertTrue(Nativ.readFile("config").isEmpty());
		assertNull(Nativ.readBytes("localGame"));
		Vector<String> lines = new Vector<String>(java.util.List.of("a=1", "ü"));
		assertTrue(Nativ.writeText("config", lines));
		assertEquals(lines, Nativ.readFile("config"));
		Nativ.writeBytes("localGame", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Nativ.readBytes("localGame"));
		assertTrue(Nativ.deleteFile("localGame"));
		assertFalse(Nativ.fileExists("localGame"));
		assertTrue(Nativ.fileExists("config"));
	}
}
