package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.Stone;

/**
 * A placement as a set key: the stone's two colours in order on a position and its neighbour.
 * Two placements are equal when both colours lie on the same positions, so the same stone held
 * twice gives one key, while the stone turned round gives another.
 */
class HashContainer {
	private final Stone stone;
	private final NodePosition position;
	private final NodePosition neighbourPosition;

	HashContainer(Stone stone, NodePosition position, NodePosition neighbourPosition) {
		this.stone = stone;
		this.position = position;
		this.neighbourPosition = neighbourPosition;
	}

	@Override
	public int hashCode() {
		return (stone.hashCodeOrdered() * 31 + position.hashCode()) * 31 + neighbourPosition.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HashContainer)) {
			return false;
		}
		HashContainer other = (HashContainer) obj;
		return stone.positionColor == other.stone.positionColor && stone.neighbourColor == other.stone.neighbourColor
				&& position.equals(other.position) && neighbourPosition.equals(other.neighbourPosition);
	}
}
