package sudoku;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a deduction placed on a puzzle consisting of a list of matching
 * clues and a list of targets that is affected
 */
class Deduction {
	/**
	 * Clue cells
	 */
	private final List cells;
	/**
	 * Target cells
	 */
	private final Set targets;
	/**
	 * Values to exclude from targets
	 */
	private final Set values;
	/**
	 * Unit in which the clue cells lie.
	 */
	private final Unit unit;
	/**
	 * Second unit, if any
	 */
	private final Unit secondUnit;

	/**
	 * Builds a deduction for a set of values, with no second unit.
	 */
	Deduction(final List cells, final Set targets, final Set values, final Unit unit) {
		super();
		this.cells = cells;
		this.targets = targets;
		this.values = values;
		this.unit = unit;
		this.secondUnit = null;
	}

	Set getTargets() {
		return this.targets;
	}

	Unit getSecondUnit() {
		return this.secondUnit;
	}

	Unit getUnit() {
		return this.unit;
	}

	List getCells() {
		return this.cells;
	}

	Set getValues() {
		return this.values;
	}

	/**
	 * Builds a deduction for a single value by wrapping it in a one-element set.
	 */
	Deduction(final List cells, final Set targets, final int value, final Unit unit) {
		super();
		this.cells = cells;
		this.targets = targets;
		Set val = new HashSet(1);
		val.add(value);
		this.values = val;
		this.unit = unit;
		this.secondUnit = null;
	}

	/**
	 * Same as the single-value form but also records a second unit.
	 */
	Deduction(final List cells, final Set targets, final int val, final Unit unit, final Unit unit2) {
		super();
		this.cells = cells;
		this.targets = targets;
		Set value = new HashSet(1);
		value.add(val);
		this.values = value;
		this.unit = unit;
		this.secondUnit = unit2;
	}
}
