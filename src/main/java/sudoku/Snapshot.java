/*
 * Bundles a cell list, three sets and an integer depth into one record that is read back through
 * getters.
 */
package sudoku;

import java.util.List;
import java.util.Set;

class Snapshot {
	private final List cells;
	private final Set removed;
	private final Set candidates;
	private final Set forced;
	private final int depth;

	Snapshot(List cells, Set removed, Set candidates, Set forced,
			int depth) {
		// Collections are kept by reference, not copied, so later changes by the caller show
		// through every getter.
		this.cells = cells;
		this.removed = removed;
		this.candidates = candidates;
		this.forced = forced;
		this.depth = depth;
	}

	Set getForced() {
		return this.forced;
	}

	Set getCandidates() {
		return this.candidates;
	}

	int getDepth() {
		return this.depth;
	}

	Set getRemoved() {
		return this.removed;
	}

	List getCells() {
		return this.cells;
	}

}
