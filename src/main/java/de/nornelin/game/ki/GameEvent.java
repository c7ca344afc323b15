/*
 * Queue entry pairing a seat position with an event type; the constructor takes the position
 * first.
 */
package de.nornelin.game.ki;

import java.io.Serializable;

class GameEvent implements Serializable {
   
    private static final long serialVersionUID = 1682489794066303787L;
    
	int eventType=-1, pos= -1;

    public GameEvent(final int pos, final int eventType) {
        this.eventType = eventType;
        this.pos = pos;
    }
}
