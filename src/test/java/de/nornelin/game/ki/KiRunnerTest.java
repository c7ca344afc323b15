/*
 * Checks that a KiRunner stopped and started again right away ends up with one live loop thread.
 * It snapshots all threads before the test, then counts the new live ones whose stack holds
 * KiRunner.run.
 */
package de.nornelin.game.ki;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class KiRunnerTest {
	/** The live threads started since before, that run a KiRunner loop. */
	static int runners(Set<Thread> before) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.isAlive())
				for (StackTraceElement e : t.getStackTrace())
					if (e.getClassName().equals(KiRunner.class.getName()) && e.getMethodName().equals("run")) {
						n++;
						break;
					}
		return n;
	}

	@Test(timeout = 10000)
	public void aRestartWithinTheIdleSleepLeavesOneRunner() throws InterruptedException {
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		KiRunner runner = new KiRunner();
		runner.start(null);
		runner.stop();
		runner.start(null);
		// Three idle periods give a loop that was stopped during its idle sleep time to wake
		// before the threads are counted.
		Thread.sleep(3 * KiRunner.sleepTimeIdle);

		assertEquals(1, runners(before));
		runner.stop();
	}
}
