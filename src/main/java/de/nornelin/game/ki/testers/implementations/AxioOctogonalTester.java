/*
 * Plugs the AxioOctoInformer game into the shared AI test harness by overriding its hooks.
 * prepareKI seats one TestAxioKi per entry of a type array. registerListener forwards the
 * informer's game-end and ranking callbacks to the harness listener. startKiRunner and
 * cleanupInformer start and stop the KiRunner held in informer.kirun, which all the hooks share.
 * main waits for keyboard input, then hands one four-player setup to startMultipleTests.
 */
package de.nornelin.game.ki.testers.implementations;

import de.nornelin.game.AxioOctoInformer;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.testers.AbstractKITester;
import de.nornelin.game.ki.testers.GameResult;
import de.nornelin.game.ki.testers.TestAxioKi;

import java.io.File;
import java.io.IOException;

public class AxioOctogonalTester extends AbstractKITester<AxioOctoInformer> {

	public AxioOctogonalTester(boolean exitWhenDone) {
		super(exitWhenDone);
	}

	@Override
	protected Class<AxioOctoInformer> supplyClass() {
		return AxioOctoInformer.class;
	}

	@Override
	protected void registerListener(AxioOctoInformer informer,
			TestGameListener<AxioOctoInformer> listener) {
		informer.setListener(new AxioOctoInformer.AxioInformerListener() {
			private final TestGameListener<AxioOctoInformer> outerListener = listener;
			
			@Override
			public void spielEnde() {
				outerListener.spielEnde(informer.kirun, informer);
			}
			
			@Override
			public void acceptRanking(int[] platz) {
				// Only non-null kiPlayer slots are counted and copied, so typen lists the seated
				// AI types in seat order, matching the platz ranking passed with them; seats
				// {28,28,28,28} give typen {28,28,28,28}.
				int count = 0;
				for(int i = 0; i < informer.isKi.length; i++) {
					if(informer.kiPlayer[i] == null) continue;
					count++;
				}
				int[] typen = new int[count];
				for(int i = 0, j = 0; i < informer.kiPlayer.length; i++) {
					if(informer.kiPlayer[i] == null) continue;
					typen[j++] = informer.kiPlayer[i].typ;
				}
				outerListener.acceptRanking(new GameResult(typen, platz), informer.kirun);
			}
		});
	}

	@Override
	protected void startKiRunner(KiRunner kirun, AxioOctoInformer informer,
			int[] typen) {
		// Reads the runner from informer.kirun, which prepareKI set, and ignores the kirun
		// argument. The runner is started before any event is pushed, and each AI whose
		// needsToAnswer is true is sent event 1.
		informer.spielStart();
		informer.kirun.start(informer);
		for (int i = 0; i < typen.length; i++) {
			if (informer.kiPlayer[i].needsToAnswer()) {
				informer.kirun.pushEvent(i, 1);
			}
		}
	}

	@Override
	protected void cleanupInformer(AxioOctoInformer informer) {
		// Guarded by the null check, so a repeated cleanup does nothing; setting the field to null
		// drops the stopped runner.
		if (informer.kirun != null) {
			informer.kirun.stop();
			informer.kirun = null;
		}
	}

	@Override
	protected KiRunner prepareKI(AxioOctoInformer informer, int[] types) {
		KiRunner kirun = new KiRunner();
		informer.hasKi = true;
		// Slot i receives types[i], so the array must fit within isKi and kiPlayer. Each type
		// number doubles as the player name, such as "28".
		for (int i = 0; i < types.length; i++) {
			informer.isKi[i] = true;
			informer.kiPlayer[i] = new TestAxioKi(types[i], informer);
			informer.kiPlayer[i].setPName(Integer.toString(types[i]));
			informer.join(informer.kiPlayer[i]);
		}
		informer.kirun = kirun;
		return kirun;
	}

	public static void main(String[] args) throws IOException {
		// Blocks until one byte arrives on standard input. Then it starts a single four-seat setup
		// with type 28 in every seat.
		System.in.read();
		AxioOctogonalTester t = new AxioOctogonalTester(true);
		t.startMultipleTests(new int[][]{{28,28,28,28}}, 1000, new File("./AxioStats/"));
	}
}
