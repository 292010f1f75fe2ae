package sudoku;

import java.util.List;

/**
 * An index paired with a list of cells.
 */
class IndexGroup {
	/**
	 * Index of the group whose cells are in members.
	 */
	final int index;
	final List<Integer> members;

	IndexGroup(int index, List<Integer> members) {
		this.index = index;
		this.members = members;
	}
}
