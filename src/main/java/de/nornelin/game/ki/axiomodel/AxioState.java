/*
 * Snapshot of a board and its players that the AI searches over. One of two
 * constructAxioStateFromInformer overloads builds it from an octagonal or hexagonal informer,
 * using fixed start-node counts and point caps per variant. generateStateAfterTurn advances it by
 * taking the board stored in the Turn and deriving each player from this pre-turn board. The
 * player list is copied, but the Player objects are shared between states.
 */
package de.nornelin.game.ki.axiomodel;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.AxioOctoInformer;
import de.nornelin.game.ki.axiomodel.board.Boards;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.board.NodePositionPool;
import de.nornelin.game.ki.axiomodel.board.Variant;

import java.util.ArrayList;
import java.util.List;

public class AxioState {
	public final KiAxioBoard board;
	public final List<Player> players;

	public AxioState(final KiAxioBoard board, final List<Player> players) {
		this.board = board;
		// Copies the list so later changes to the caller's list do not reach this state.
		this.players = new ArrayList<>(players);
	}

	/**
	 * Players are recomputed against the old board, which Player.generatePlayerAfterTurn uses for
	 * point counting and to read the variant and point cap.
	 */
	public AxioState generateStateAfterTurn(final Turn turn) {
		final KiAxioBoard newBoard = turn.getBoardAfterThisTurn();

		final List<Player> newPlayers = new ArrayList<>(players.size());
		for (final Player p : players) {
			newPlayers.add(p.generatePlayerAfterTurn(turn, board));
		}
		return new AxioState(newBoard, newPlayers);
	}

	private static KiAxioBoard mapFeldToBoard(final int rows, final int cols, final byte[][] feld,
			final int[][] nachbarn, final int[] feldStart, final int[] anfang, final int[] ende,
			final int anzMitspieler, final int numberOfStartNodes, final int maxPoints, final boolean parallel,
			final boolean useTurnGenerationHeuristic, final NodePositionPool nodePositionPool, final boolean team) {
		return Boards.getDefaultBoard(rows, cols, feld, nachbarn, feldStart, anfang, ende, anzMitspieler,
				numberOfStartNodes, maxPoints, parallel, useTurnGenerationHeuristic, nodePositionPool, team);
	}

	/**
	 * Builds one Player per seat from 0 to anzahlSpieler - 1; the variant comes from the neighbour
	 * table length and the team flag.
	 */
	private static List<Player> mapPlayerData(final byte[][] hand, final int[][] points, final int anzahlSpieler,
			final int nachbarnLength, final int maxPoints, final boolean team) {
		final List<Player> players = new ArrayList<>(anzahlSpieler);
		for (int i = 0; i < anzahlSpieler; i++) {
			players.add(new Player(i, hand, points, Variant.getByLength(nachbarnLength, team), maxPoints));
		}
		return players;
	}

	/**
	 * Octagonal boards use the start-field count as the number of start nodes and a cap of 13
	 * points per colour.
	 */
	public static AxioState constructAxioStateFromInformer(final AxioOctoInformer informer, final boolean parallel,
			final boolean useTurnGenerationHeuristic) {
		final KiAxioBoard graph = mapFeldToBoard(AxioOctoInformer.getRows(), AxioOctoInformer.getCols(),
				informer.getFeld(), informer.getNachbarn(), AxioOctoInformer.getFeldstart(), AxioOctoInformer.getAnfang(),
				AxioOctoInformer.getEnde(), informer.getAnzMitSpieler(), informer.startFelder.length(), 13, parallel,
				useTurnGenerationHeuristic, informer.getNodePositionPool(), informer.isTeam());
		final List<Player> players = mapPlayerData(informer.getHand(), informer.getPoints(),
				informer.getAnzMitSpieler(), informer.getNachbarn().length, 13, informer.isTeam());
		return new AxioState(graph, players);
	}

	/**
	 * Hexagonal boards use 6 start nodes and cap points at 36 in team play or 18 otherwise; the
	 * board and the players get the same cap.
	 */
	public static AxioState constructAxioStateFromInformer(final AxioHexaInformer informer, final boolean parallel,
			final boolean useTurnGenerationHeuristic) {
		final KiAxioBoard graph = mapFeldToBoard(AxioHexaInformer.getRows(), AxioHexaInformer.getCols(),
				informer.getFeld(), informer.getNachbarn(), AxioHexaInformer.getFeldstart(), AxioHexaInformer.getAnfang(),
				AxioHexaInformer.getEnde(), informer.getAnzMitSpieler(), 6, informer.isTeam()?36:18, parallel,
				useTurnGenerationHeuristic, informer.getNodePositionPool(), informer.isTeam());
		final List<Player> players = mapPlayerData(informer.getHand(), informer.getPoints(),
				informer.getAnzMitSpieler(), informer.getNachbarn().length, informer.isTeam()?36:18, informer.isTeam());
		return new AxioState(graph, players);
	}

	@Override
	public String toString() {
		return "AxioState [players=" + players + "]";
	}

}
