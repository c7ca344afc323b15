/*
 * Scores a turn by summing, for each regular color and each weighted indicator, weight times the
 * turn's change in that indicator times a situation modifier. The modifier comes from
 * SituationWeight importances for the AI player and the first closest opponent, combined by the
 * indicator itself. It uses either a board guess of turns left after the turn or a quick
 * approximation. prepareIndicatorValues builds before, after and difference maps, but only the
 * difference map feeds the score. A registered logger gets every term.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.board.Variant;
import de.nornelin.game.ki.axiomodel.evaluation.SituationWeight;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SituationCompareEvaluator extends Evaluator {

	private final Weights weights;
	private final double gPointDifference;
	private final double gTurnsLeft;

	/**
	 * Handed to SituationWeight; the constructors without a typ argument set -1.
	 */
	private final int typ;

	/**
	 * When true, turns left are computed on the state after the turn; when false, the start
	 * board's approximation is used.
	 */
	public final boolean calcRestTurns;
	public final boolean useTurnGenerationHeuristic;

	public SituationCompareEvaluator(Weights weights, double gPointDifference, double gTurnsLeft, boolean calcRestTurns, boolean useTurnGenerationHeuristic) {
		this.weights = weights;
		this.gPointDifference = gPointDifference;
		this.gTurnsLeft = gTurnsLeft;
		this.typ = -1;
		this.calcRestTurns = calcRestTurns;
		this.useTurnGenerationHeuristic = useTurnGenerationHeuristic;
	}

	public SituationCompareEvaluator(int typ, Weights weights, double gPointDifference, double gTurnsLeft, boolean calcRestTurns, boolean useTurnGenerationHeuristic) {
		this.weights = weights;
		this.gPointDifference = gPointDifference;
		this.gTurnsLeft = gTurnsLeft;
		this.typ = typ;
		this.calcRestTurns = calcRestTurns;
		this.useTurnGenerationHeuristic = useTurnGenerationHeuristic;
	}

	/**
	 * The four weights map in order to points, single potential, double potential and ways to
	 * point.
	 */
	public SituationCompareEvaluator(double gPoints, double gSinglePotential, double gDoublePotential, double gWaysToPoint, double gPointDifference, double gTurnsLeft, boolean calcRestTurns, boolean useTurnGenerationHeuristic) {
		this(new Weights(new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT },
				new double[] { gPoints, gSinglePotential, gDoublePotential, gWaysToPoint }), gPointDifference, gTurnsLeft, calcRestTurns, useTurnGenerationHeuristic);
	}

	public SituationCompareEvaluator(int typ, double gPoints, double gSinglePotential, double gDoublePotential, double gWaysToPoint, double gPointDifference, double gTurnsLeft, boolean calcRestTurns, boolean useTurnGenerationHeuristic) {
		this(typ, new Weights(new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT },
				new double[] { gPoints, gSinglePotential, gDoublePotential, gWaysToPoint }), gPointDifference, gTurnsLeft, calcRestTurns, useTurnGenerationHeuristic);
	}

	/**
	 * Defaults: weights 3, 0.8, 0.2, 0.8, point-difference factor 0.058, turns-left factor 0.4,
	 * and both flags off.
	 */
	public SituationCompareEvaluator() {
		this(new Weights(new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT }, new double[] {3, 0.8, 0.2, 0.8}),
				0.058, 0.4, false, false);
	}

	@Override
	double evaluate(AxioState start, Turn turn) {
		List<Player> closestPlayers = Player.getPlayerWithMinimalPointDistance(turn.player, start.players);

		Player player = turn.player;

		double sum = 0;

		IndicatorContainer indicatorValues = prepareIndicatorValues(start, turn, player);

		double turnsLeft;
		if(calcRestTurns) {
			// The 8 and the bonus-turn flag go to calcTurnsOrGuess on the board after the turn.
			turnsLeft = start.generateStateAfterTurn(turn).board.calcTurnsOrGuess(8, turn.isBonusTurn);
		} else {
			turnsLeft = start.board.approximateTurnsLeft();
		}
		double maxTurns = start.board.approximateMaxTurnsLeft();

		for (AxioColor color : AxioColor.getRegularColors(start.board.getBoardVariant())) {
			for(Indicator indicator : weights.getIndicators()) {
				// Computed anew for each color and indicator, though only the color and indicator
				// change between calls.
				double situationModifier = calculateSituationModifier(start.board.getBoardVariant(), indicator, color, player, closestPlayers.get(0), turnsLeft, maxTurns, indicatorValues);
				// Iterates the configured indicators but reads the difference map, so an indicator
				// missing from that map would make get return null.
				int indicatorValue = indicatorValues.combinedIndicatorValues.get(indicator)[color.ordinal()];
				// For example, weight 3, a gain of 2 points and modifier 0.5 give 3.0.
				double result = weights.get(indicator) * indicatorValue * situationModifier;
				sum += result;

				if(logger != null) {
					logger.log(turn, color, indicator, indicatorValue, weights.get(indicator), situationModifier, result);
				}
			}
		}
		return sum;
	}


	private double calculateSituationModifier(Variant variant, Indicator indicator, AxioColor color, Player aiPlayer, Player otherPlayer, double turnsLeft, double maxTurns, IndicatorContainer indicators) {
		// A new SituationWeight is made on each call from typ and the variant.
		SituationWeight sw = new SituationWeight(typ, variant);
		double aiPlayerModifier = sw.calculateImportance(aiPlayer, color, variant.maxPoints, turnsLeft, maxTurns, gTurnsLeft, gPointDifference);
		double otherPlayerModifier = sw.calculateImportance(otherPlayer, color, variant.maxPoints, turnsLeft, maxTurns, gTurnsLeft, aiPlayerModifier);

		// The indicator decides how the two importances combine, also given turns left, both
		// players, the color and all indicator values.
		return indicator.combineModifiers(aiPlayerModifier, otherPlayerModifier, turnsLeft, aiPlayer, otherPlayer, color, indicators);
	}

	/**
	 * Applies the turn once and takes star-traverse indicators from both boards; combined is the
	 * after-turn set differenced against the before-turn set.
	 */
	public IndicatorContainer prepareIndicatorValues(AxioState start, Turn turn, Player player) {
		AxioState newState = start.generateStateAfterTurn(turn);

		KiAxioBoard.StarTraverseBasedIndicators oldIndicators = start.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators newIndicators = newState.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators combined = newIndicators.combineByDifference(oldIndicators);

		Player newPlayer = newState.players.get(player.id);

		// Arrays span all colors by ordinal; only regular colors are filled, the rest stay 0.
		int colorSize = AxioColor.values().length;
		int[] combinedPoints = new int[colorSize]; //points difference
		int[] oldPoints = new int[colorSize];
		int[] newPoints = new int[colorSize];

		for (AxioColor col : AxioColor.getRegularColors(start.board.getBoardVariant())) {
			combinedPoints[col.ordinal()] = newPlayer.points[col.ordinal()] - player.points[col.ordinal()];
			oldPoints[col.ordinal()] = player.getPoints(col);
			newPoints[col.ordinal()] = newPlayer.getPoints(col);
		}

		// Order must match the value arrays passed to generateIndicatorMap below: points, single,
		// double, ways.
		Indicator[] indicators = new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT };

		Map<Indicator, int[]> combinedValues = generateIndicatorMap(indicators, combinedPoints,
				combined.singleColorPointPotential, combined.doubleColorPointPotential, combined.waysToPlace);
		Map<Indicator, int[]> oldValues = generateIndicatorMap(indicators, oldPoints,
				oldIndicators.singleColorPointPotential, oldIndicators.doubleColorPointPotential, oldIndicators.waysToPlace);
		Map<Indicator, int[]> newValues = generateIndicatorMap(indicators, newPoints,
				newIndicators.singleColorPointPotential, newIndicators.doubleColorPointPotential, newIndicators.waysToPlace);

		return new IndicatorContainer(oldValues, newValues, combinedValues);
	}

	@Override
	public boolean useTurnGenerationHeuristic() {
		return useTurnGenerationHeuristic;
	}

	@SafeVarargs
	private static Map<Indicator, int[]> generateIndicatorMap(Indicator[] indicators, int[]... values) {
		if(indicators.length != values.length) {
			throw new IllegalArgumentException("length of indicators array and values array dont match");
		}
		Map<Indicator, int[]> resultMap = new EnumMap<>(Indicator.class);
		for(int i=0; i<indicators.length; i++) {
			resultMap.put(indicators[i], values[i]);
		}
		return Collections.unmodifiableMap(resultMap);
	}

	@Override
	public Evaluator makeCopy() {
		return this;
	}

	@Override
	public boolean isParallel() {
		return false;
	}


	/**
	 * Holds the before, after and difference maps of one turn, so Indicator.combineModifiers can
	 * see all three.
	 */
	public static class IndicatorContainer {
		public final Map<Indicator, int[]> oldIndicatorValues;
		public final Map<Indicator, int[]> newIndicatorValues;
		public final Map<Indicator, int[]> combinedIndicatorValues;

		public IndicatorContainer(Map<Indicator, int[]> oldIndicatorValues, Map<Indicator, int[]> newIndicatorValues, Map<Indicator, int[]> combinedIndicatorValues) {
			this.oldIndicatorValues = oldIndicatorValues;
			this.newIndicatorValues = newIndicatorValues;
			this.combinedIndicatorValues = combinedIndicatorValues;
		}
	}
}
