/*
 * Animation that, once finished, passes its view to the Fin callback's ende before running the
 * base handling.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;

class Anim extends NativAnimation {

	public Anim(JavaView v, Fin fin) {
		super(v);
		this.fin = fin;
	}

	Fin fin = null;
	
	@Override
	public void animationFinished() {
		if (fin != null)
			fin.ende(view);
		super.animationFinished();
	}

	
}
