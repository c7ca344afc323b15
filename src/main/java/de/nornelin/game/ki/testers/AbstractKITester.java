/*
 * Plays batches of AI test games and turns their rankings into per-type win percentages. Each
 * SingleThreadedKITester plays its runCount games one after another. For each game, startTest has
 * the outer class build a fresh informer, prepare a KiRunner, register the tester as listener and
 * start the runner. Each spielEnde callback cleans up the informer and starts the next game until
 * the count reaches zero. The tester then folds the collected GameResults, writes them to its file
 * and releases a latch that get waits on. runningTesterCount tracks unfinished testers, and when
 * exitWhenDone is set the JVM exits after the last one finishes.
 */
package de.nornelin.game.ki.testers;

import de.nornelin.game.ki.KiRunner;
import de.nornelin.server.SpielInformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractKITester<T extends SpielInformer> {
	/**
	 * Static, so numbering is shared by every tester of every subclass; each informer gets a
	 * distinct number for construct.
	 */
	private static final AtomicInteger informerCount = new AtomicInteger(0);
	/**
	 * Counts started but unfinished testers of this instance; in the multi-test methods its
	 * incremented value also names result files, e.g. with none running, three rows give
	 * test1.txt, test2.txt and test3.txt.
	 */
	private final AtomicInteger runningTesterCount = new AtomicInteger(0);
	/**
	 * Runs during construction, before subclass fields are initialized, so supplyClass must not
	 * rely on subclass instance state.
	 */
	private final Class<T> informerClass = supplyClass();
	private final boolean exitWhenDone;

	protected abstract KiRunner prepareKI(T informer, int[] typen);

	protected abstract void startKiRunner(KiRunner kiRun, T informer, int[] typen);

	protected abstract void registerListener(T informer, TestGameListener<T> listener);

	protected abstract Class<T> supplyClass();

	protected abstract void cleanupInformer(T informer);

	public AbstractKITester(boolean exitWhenDone) {
		this.exitWhenDone = exitWhenDone;
	}

	/**
	 * Counts the tester as running and starts its first game without waiting for the results.
	 */
	public void startSingleThreadedTest(int[] typen, int runCount, File resultFile) {
		SingleThreadedKITester tester = new SingleThreadedKITester(runCount, typen, resultFile);
		runningTesterCount.incrementAndGet();
		tester.startTest();
	}

	public List<TestResult> startSingleThreadedTestBlocking(int[] typen, int runCount, File resultFile) {
		SingleThreadedKITester tester = new SingleThreadedKITester(runCount, typen, resultFile);
		runningTesterCount.incrementAndGet();
		tester.startTest();
		try {
			// Blocks until the last game ends; interruption or a failed result write surfaces as a
			// RuntimeException.
			return tester.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Creates the directory if needed, then starts one tester per row of typen, each with its own
	 * numbered result file, without waiting.
	 */
	public void startMultipleTests(int[][] typen, int runCount, File resultFile) {
		if (!resultFile.exists()) {
			resultFile.mkdirs();
		}
		if (!resultFile.isDirectory()) {
			throw new IllegalArgumentException("File needs to be a Directory");
		}
		for (int i = 0; i < typen.length; i++) {
			SingleThreadedKITester tester = new SingleThreadedKITester(runCount, typen[i],
					new File(resultFile, "test" + runningTesterCount.incrementAndGet() + ".txt"));
			tester.startTest();
		}
	}

	/**
	 * Does not create the directory; results come back in the order of the typen rows, each get
	 * blocking until that tester finishes.
	 */
	public List<List<TestResult>> startMultipleTestsBlocking(int[][] typen, int runCount, File resultFile) {
		if (!resultFile.isDirectory()) {
			throw new IllegalArgumentException("File needs to be a Directory");
		}
		List<SingleThreadedKITester> allTesters = new ArrayList<>(typen.length);
		for (int i = 0; i < typen.length; i++) {
			SingleThreadedKITester tester = new SingleThreadedKITester(runCount, typen[i],
					new File(resultFile, "test" + runningTesterCount.incrementAndGet() + ".txt"));
			tester.startTest();
			allTesters.add(tester);
		}
		List<List<TestResult>> results = new ArrayList<>(typen.length * 5);
		for (SingleThreadedKITester tester : allTesters) {
			try {
				results.add(tester.get());
			} catch (InterruptedException | ExecutionException e) {
				throw new RuntimeException(e);
			}
		}
		return results;
	}

	/**
	 * Marks one tester finished; exits the JVM only when none remain and exitWhenDone was
	 * requested.
	 */
	private void testerDone(SingleThreadedKITester testerNotNeeded) {
		int currentCount = runningTesterCount.decrementAndGet();
		if (currentCount == 0 && exitWhenDone) {
			System.exit(0);
		}
	}

	/**
	 * Callbacks the subclass wires to an informer in registerListener: one ranking per game, then
	 * an end-of-game signal.
	 */
	public interface TestGameListener<T> {
		void acceptRanking(GameResult result, KiRunner ki);

		void spielEnde(KiRunner kiRunner, T informer);
	}

	/**
	 * Plays runCount games with the same types in sequence and serves as a Future for the combined
	 * win percentages.
	 */
	private class SingleThreadedKITester implements TestGameListener<T>, Future<List<TestResult>> {
		private final List<GameResult> results = new ArrayList<>();
		private final CountDownLatch latch = new CountDownLatch(1);
		/**
		 * Games still to finish; counts down once per spielEnde.
		 */
		private final AtomicInteger runCount;
		private final File resultFile;
		private volatile List<TestResult> result = null;
		/**
		 * Set instead of result when the results cannot be written; get then throws it.
		 */
		private volatile RuntimeException failure = null;
		private final int[] types;
		long startTime;

		public SingleThreadedKITester(int runCount, int[] types, File resultFile) {
			this.runCount = new AtomicInteger(runCount);
			this.resultFile = resultFile;
			this.types = types;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void acceptRanking(GameResult result, KiRunner ki) {
			results.add(result);
		}

		@Override
		public void spielEnde(KiRunner kiRun, T informer) {
			// With runCount 3, the calls yield 2 and 1, each starting a new game, then 0, which
			// finishes the tester, so exactly three games run.
			int count = runCount.decrementAndGet();
			// The informer is released before the next game starts; each game gets a new informer
			// from startTest.
			cleanupInformer(informer);
			if (count > 0) {
				startTest();
			} else {
				// With no rankings received, combineResults returns null and writeGameResults
				// throws; the latch is released and the tester counted done all the same.
				GameResult endResult = combineResults();
				try {
					writeGameResults(endResult, resultFile);
					result = endResult.toTestResult();
				} catch (RuntimeException e) {
					failure = e;
					// Rethrown to whoever invoked spielEnde after being recorded for get.
					throw e;
				} finally {
					// Runs on success and failure alike so waiting get calls always wake and the
					// running count always drops.
					latch.countDown();
					testerDone(this);
				}
			}
		}

		/**
		 * Folds all rankings with combine; returns null when no ranking arrived, and combine
		 * throws if type counts differ.
		 */
		private GameResult combineResults() {
			GameResult endResult = null;
			for (GameResult result : results) {
				if (endResult == null) {
					endResult = result;
				} else {
					endResult = endResult.combine(result);
				}
			}
			return endResult;
		}

		public void startTest() {
			AbstractKITester.this.prepareInformerAndStart(types, this);
		}

		/**
		 * Replaces any existing file with a new one holding endResult.toString(); I/O errors are
		 * wrapped in RuntimeException. The null check comes after the file is created, so a
		 * missing result leaves an empty file.
		 */
		private void writeGameResults(GameResult endResult, File result) {
			if (result.exists()) {
				result.delete();
			}
			try {
				result.createNewFile();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			PrintStream ps = null;
			try {
				try {
					ps = new PrintStream(new FileOutputStream(result));
				} catch (FileNotFoundException e) {
					throw new RuntimeException(e);
				}
				if (endResult == null) {
					throw new RuntimeException("no results while writing test result file");
				}
				ps.print(endResult.toString());
			} finally {
				// Closes the stream even when writing fails.
				if (ps != null) {
					ps.close();
				}
			}
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public List<TestResult> get() throws InterruptedException, ExecutionException {
			// Waits for the last game, then rethrows a write failure wrapped in
			// ExecutionException, otherwise returns the percentages.
			latch.await();
			if (failure != null) {
				throw new ExecutionException(failure);
			}
			return result;
		}

		@Override
		public List<TestResult> get(long timeout, TimeUnit unit)
				throws InterruptedException, ExecutionException, TimeoutException {
			// Same as get, but gives up with TimeoutException if the last game has not finished in
			// time.
			if (!latch.await(timeout, unit)) {
				throw new TimeoutException();
			}
			if (failure != null) {
				throw new ExecutionException(failure);
			}
			return result;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			// True once the tester has finished, whether writing succeeded or failed.
			return latch.getCount() == 0;
		}
	}

	/**
	 * Needs a public no-argument constructor on the informer class. The listener is registered
	 * before the runner is started, and any exception from these steps is wrapped in
	 * RuntimeException.
	 */
	protected void prepareInformerAndStart(int[] types, TestGameListener<T> listener) {
		T informer;
		try {
			informer = informerClass.newInstance();
			int count = informerCount.getAndIncrement();
			informer.construct(count);
			KiRunner kirun = prepareKI(informer, types);
			registerListener(informer, listener);
			startKiRunner(kirun, informer, types);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
