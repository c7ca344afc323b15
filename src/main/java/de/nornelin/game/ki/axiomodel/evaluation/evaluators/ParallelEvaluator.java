package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wraps a single-threaded evaluator and spreads pickBestTurn over four tasks on a static cached
 * thread pool. The tasks drain one shared concurrent queue, so each turn is scored by exactly one
 * task, and each task keeps its own best. The caller then keeps the highest of the four results,
 * and logger calls are passed through to the wrapped evaluator.
 */
public class ParallelEvaluator extends Evaluator {

	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private final Evaluator singleThreadEvaluator;

	public ParallelEvaluator(Evaluator singleThreadEvaluator) {
		this.singleThreadEvaluator = singleThreadEvaluator;
	}

	@Override
	public Turn pickBestTurn(AxioState start, List<Turn> turns, int betterThan) {
		// The concurrent queue lets the four tasks poll without extra locking; each poll removes a
		// turn for good.
		Queue<Turn> turnQueue = new ConcurrentLinkedQueue<>(turns);
		List<Future<Result>> futures = new ArrayList<>(4);
		long startTime = System.currentTimeMillis();
		// Four tasks always start, even for fewer turns; a task that gets no turn returns a null
		// turn with negative infinity.
		for (int i = 0; i < 4; i++) {
			futures.add(threadPool.submit(new EvaluatorCallable(start, turnQueue, betterThan, startTime)));
		}

		Turn best = null;
		double bestScore = Double.NEGATIVE_INFINITY;

		for (Future<Result> future : futures) {
			Result res;
			try {
				res = future.get();
			} catch (InterruptedException | ExecutionException e) {
				throw new RuntimeException(e);
			}
			// The best == null check lets an empty worker's null result be replaced by the next
			// one; ties keep the earlier future's turn, and null comes back only if every worker
			// saw no turn.
			if (best == null || res.score > bestScore) {
				best = res.turn;
				bestScore = res.score;
			}
		}

		return best;
	}

	@Override
	public void registerLogger(EvaluatorLogger logger) {
		singleThreadEvaluator.registerLogger(logger);
	}

	@Override
	double evaluate(AxioState start, Turn turn) {
		// makeCopy is called on each evaluation, so a wrapped evaluator that returns a new copy
		// gives each thread its own instance, while one that returns itself is shared between
		// threads.
		return singleThreadEvaluator.makeCopy().evaluate(start, turn);
	}

	@Override
	public Evaluator makeCopy() {
		return this;
	}

	@Override
	public void removeLogger() {
		singleThreadEvaluator.removeLogger();
	}

	@Override
	public boolean isParallel() {
		return true;
	}

	/**
	 * Non-static, so call() can use the enclosing evaluator's evaluate and evaluateSubTurns.
	 */
	private class EvaluatorCallable implements Callable<Result> {

		Turn best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		private final Queue<Turn> turnQueue;
		private final AxioState state;
		private final int betterThan;
		private final long start;

		public EvaluatorCallable(AxioState state, Queue<Turn> turnQueue, int betterThan, long start) {
			this.turnQueue = turnQueue;
			this.state = state;
			this.betterThan = betterThan;
			this.start = start;
		}

		@Override
		public Result call() throws Exception {
			Turn current;
			do {
				current = turnQueue.poll();
				if (current != null) {
					// The turn's own score plus the score of its sub-turns.
					double score = evaluate(state, current) + evaluateSubTurns(state, current);
					if (best == null || score > bestScore) {
						best = current;
						bestScore = score;
					}
					// A betterThan of -1 turns the early exit off; otherwise this task stops,
					// though the other tasks keep draining the queue.
					if (betterThan != -1 && bestScore > betterThan) {
						return new Result(best, bestScore);
					}
					long currentTime = System.currentTimeMillis();

					// give up after ten seconds and return the best turn found so far
					if(currentTime-start > 10000) {
						return new Result(best, bestScore);
					}
				}
			} while (current != null);

			return new Result(best, bestScore);
		}
	}

	private static class Result {
		public final Turn turn;
		public final double score;

		public Result(Turn turn, double score) {
			this.turn = turn;
			this.score = score;
		}

	}

}
