/*
 * Plugs the AxioHexaInformer game into the shared AI test harness by overriding its hooks.
 * prepareKI seats one TestAxioKi per entry of a type array. registerListener forwards the
 * informer's game-end and ranking callbacks to the harness listener. startKiRunner and
 * cleanupInformer start and stop the KiRunner kept in informer.kirun, the one piece of state every
 * hook shares. main passes four two-player type pairs, 1000 and ./AxioStats/ to
 * startMultipleTests.
 */
package de.nornelin.game.ki.testers.implementations;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.testers.AbstractKITester;
import de.nornelin.game.ki.testers.GameResult;
import de.nornelin.game.ki.testers.TestAxioKi;

import java.io.File;

public class AxioKITester extends AbstractKITester<AxioHexaInformer> {

	public AxioKITester(boolean exitWhenDone) {
		super(exitWhenDone);
	}

	@Override
	protected Class<AxioHexaInformer> supplyClass() {
		return AxioHexaInformer.class;
	}

	@Override
	protected void registerListener(AxioHexaInformer informer,
			TestGameListener<AxioHexaInformer> listener) {
		informer.setListener(new AxioHexaInformer.EinfachGenialInformerListener() {
			private final TestGameListener<AxioHexaInformer> outerListener = listener;
			
			@Override
			public void spielEnde() {
				outerListener.spielEnde(informer.kirun, informer);
			}
			
			@Override
			public void acceptRanking(int[] platz) {
				// Counts the non-null kiPlayer slots, so typen holds one type per seated AI in
				// seat order; with types {16,2} seated in slots 0 and 1, typen becomes {16,2} and
				// is paired with the ranking.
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
	protected void startKiRunner(KiRunner kirun, AxioHexaInformer informer, int[] typen) {
		// Uses informer.kirun rather than the kirun argument, so prepareKI must already have
		// stored a runner on this informer. The runner is started before events are pushed, and
		// each AI whose needsToAnswer is true is sent event 1.
		informer.spielStart();
		informer.kirun.start(informer);
		for (int i = 0; i < typen.length; i++) {
			if (informer.kiPlayer[i].needsToAnswer()) {
				informer.kirun.pushEvent(i, 1);
			}
		}
	}

	@Override
	protected void cleanupInformer(AxioHexaInformer informer) {
		// The null check turns a second cleanup into a no-op, and clearing the field drops the
		// stopped runner.
		if (informer.kirun != null) {
			informer.kirun.stop();
			informer.kirun = null;
		}
	}

	@Override
	protected KiRunner prepareKI(AxioHexaInformer informer, int[] types) {
		KiRunner kirun = new KiRunner();
		// Each type fills the slot with its own index, so types may not be longer than isKi or
		// kiPlayer. The type number also becomes the player name; type 16 plays as "16".
		informer.hasKi = true;
		for (int i = 0; i < types.length; i++) {
			informer.isKi[i] = true;
			informer.kiPlayer[i] = new TestAxioKi(types[i], informer);
			informer.kiPlayer[i].setPName(Integer.toString(types[i]));
			informer.join(informer.kiPlayer[i]);
		}
		informer.kirun = kirun;
		return kirun;
	}

	public static void main(String[] args) {
		AxioKITester t = new AxioKITester(true);
		t.startMultipleTests(new int[][]{{16,0},{16,1},{16,2},{16,3}}, 1000, new File("./AxioStats/"));
	}

}
