/*
 * Runs the AI tester on a single thread and blocks until it ends. The first test plays one game
 * between AI types 0 and 1, then checks the ranking and the result line written to a file. The
 * second gives a file path under a folder that does not exist and expects the write failure to
 * come back as a RuntimeException caused by an ExecutionException.
 */
package de.nornelin.game.ki.testers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.nornelin.game.ki.testers.implementations.AxioKITester;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AxioKITesterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void playsAnAiOnlyGameAndWritesItsResult() throws Exception {
		File file = new File(folder.getRoot(), "test1.txt");
		List<TestResult> ranking = new AxioKITester(false).startSingleThreadedTestBlocking(new int[] {0, 1}, 1, file);

		assertEquals(2, ranking.size());
		assertEquals(0, ranking.get(0).type);
		assertEquals(1, ranking.get(1).type);
		// A win scores 100, so a score of 100 gives w = 1 and losses 1 - 1 = 0, and a score of 0
		// gives one loss.
		int w0 = ranking.get(0).score / 100, w1 = ranking.get(1).score / 100;
		// One game: each AI won (100) or lost (0); a tie for first place makes both winners.
		assertTrue(ranking.get(0).score + ranking.get(1).score >= 100);
		assertEquals("GameResult [typen=[0, 1], wins=[" + w0 + ", " + w1 + "], losses=[" + (1 - w0) + ", " + (1 - w1) + "]]",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test(timeout = 60000)
	public void aResultFileThatCannotBeWrittenEndsTheWaitWithTheFailure() {
		File file = new File(folder.getRoot(), "missing/test1.txt");
		try {
			new AxioKITester(false).startSingleThreadedTestBlocking(new int[] {0, 1}, 1, file);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ExecutionException);
		}
	}
}
