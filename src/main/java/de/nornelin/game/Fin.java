/*
 * Callback taking a view through ende; AxioTile passes one to Anim.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;

interface Fin<T extends JavaView>{
	public void ende(T v);
}
