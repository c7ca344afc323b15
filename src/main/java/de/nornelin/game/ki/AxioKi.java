/*
 * Runs a computer player for one seat, driven by game events that arrive through
 * gameEventSingleThread. On its turn in phase 0 it builds an AxioState from the informer and asks
 * the Evaluator chosen by typ for the best turn. It encodes that turn with the informer's
 * neighbour table and hands it to sendAction, which executes it on the informer. In phase 1 it
 * sends one of two fixed action codes, chosen by whether the informer reports the seat as
 * tauschbar. The seat comes from the inherited playing field, which setKiPl sets.
 */
package de.nornelin.game.ki;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.AxioOctoInformer;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.evaluation.evaluators.Evaluator;
import de.nornelin.menu.MUser;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.io.Serializable;

/**
 * provides a basic ki shell
 * 
 *
 */
public class AxioKi extends ServerThread implements Serializable {

    private static final long serialVersionUID = 1L;

	public interface AxioKiInformationProvider {
		int currentPlayer();

		boolean tauschbar(int playing);

		void execAction(int playing, int i);

		int getPhase();

		int[][] getNachbarn();

		boolean isFirstMove();
	}

	AxioHexaInformer game = null;

	public ServerThread st = null;

	int mitsp = 3;

	int ki = 0;

	int pl = 0;

	int round = 0;
	private AxioKiInformationProvider gameInformer;

	public final int typ;

	public AxioKi(final int typ, final AxioKiInformationProvider gameInformer) {
		this.gameInformer = gameInformer;
		this.typ = typ;
	}

	public AxioKi(final int typ, final AxioKiInformationProvider gameInformer, final MUser user) {
		super(user);
		this.gameInformer = gameInformer;
		this.typ = typ;
	}

	
	public void setTyp(final int typ){
	}

	public boolean isKI() {
		return true;
	}

	/**
	 * Sets the inherited playing seat; needsToAnswer and every informer call use it, and -1 means
	 * no seat.
	 */
	public void setKiPl(final int position) {
		this.playing = position;
	}

	public void gameFinished() {
	}

	/**
	 * Only event types from 0 to 3999 are acted on, and only when the informer's current player is
	 * this seat; the method returns 0 on every path.
	 */
	public synchronized long gameEventSingleThread(final int eventType, final int pos) {
		Nativ.j2oc("@autoreleasepool {");
		if (eventType > -1 && eventType < 4000) {
			if (gameInformer.currentPlayer() != playing)
				return 0;
			final int phase = gameInformer.getPhase();
			// Phase -1 only prints a message and falls through; any phase other than 0 or 1 sends
			// nothing.
			if (phase == -1)
				System.out.println("spiel ende");
			if (phase == 0) {
				legen();
				return 0;
			}
			if (phase == 1) {
				if (gameInformer.tauschbar(playing)) {
					sendAction(536870912);
				} else {
					sendAction(268435456);
				}
			}
		}
		Nativ.j2oc("}");
		return 0;
	}

	/**
	 * The informer must be one of the two concrete informer types, because
	 * constructAxioStateFromInformer is overloaded on them; any other provider throws a
	 * RuntimeException.
	 */
	private void legen() {
		final long start = System.currentTimeMillis();

		final Evaluator eval = Evaluator.getEvaluatorByTyp(typ);
		final AxioState state;
		if (gameInformer instanceof AxioHexaInformer) {
			final AxioHexaInformer gameInformer = (AxioHexaInformer) this.gameInformer;
			state = AxioState.constructAxioStateFromInformer(gameInformer, eval.isParallel(),
					eval.useTurnGenerationHeuristic());
		} else if (gameInformer instanceof AxioOctoInformer) {
			final AxioOctoInformer gameInformer = (AxioOctoInformer) this.gameInformer;
			state = AxioState.constructAxioStateFromInformer(gameInformer, eval.isParallel(),
					eval.useTurnGenerationHeuristic());
		} else {
			throw new RuntimeException("informer does not match any of the known types");
		}

		// Candidate turns are generated for this seat's Player in the freshly built state, and the
		// first-move flag comes from the informer.
		final Turn best = eval.pickBestTurn(state,
				state.board.generatePossibleTurns(state.players.get(playing), gameInformer.isFirstMove(), false), -1);

		System.err.println("Zug timr: " + (System.currentTimeMillis() - start));

		sendAction(best.encodeToInt(gameInformer.getNachbarn()));
	}

	/**
	 * Wraps the action in a Data message with code 700, then applies it directly to the informer
	 * for this seat.
	 */
	synchronized public void sendAction(final int act) {
		final Data dat = makeData(700);
		dat.v.addElement(Integer.valueOf(act));
		gameInformer.execAction(playing, act);
	}

	/**
	 * False while no seat is assigned (-1) or when another player is to move.
	 */
	public boolean needsToAnswer() {
		return (playing != -1 && gameInformer.currentPlayer() == playing);
	}

}
