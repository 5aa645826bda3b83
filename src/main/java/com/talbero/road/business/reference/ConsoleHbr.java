/*
 * Adds to Workstation the console's selected lane, its printer assignments and its gate links.
 * Console's pick and deletion methods read these sets.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Workstation;

import java.io.Serializable;
import java.util.Set;

public abstract class ConsoleHbr extends Workstation implements Serializable {
	// ------------------------------------------------------------
	// Fields

	private Long hwLaneSelectedDeprecated;
	/**
	 * Changed through updateHwLaneSelected, and matched by lane gkey in findConsoleByLaneId.
	 */
	private Lane hwLaneSelected;
	/**
	 * Holds ConsolePrinter entries. pickPrinter returns the first match on document type, and
	 * pickDefaultPrinter returns the last entry with a null type.
	 */
	private Set hwPrinters;
	/**
	 * Holds GateConsole entries; deletion validation lists the ids of their gates and calls
	 * isEmpty directly, so the set must be non-null.
	 */
	private Set hwconsoleGateConsoles;

	// ----------------------------------------------
	// Getters and setters

	public Long getHwLaneSelectedDeprecated() {
		return hwLaneSelectedDeprecated;
	}

	protected void setHwLaneSelectedDeprecated(Long hwLaneSelectedDeprecated) {
		this.hwLaneSelectedDeprecated = hwLaneSelectedDeprecated;
	}

	public Lane getHwLaneSelected() {
		return hwLaneSelected;
	}

	protected void setHwLaneSelected(Lane hwLaneSelected) {
		this.hwLaneSelected = hwLaneSelected;
	}

	public Set getHwPrinters() {
		return hwPrinters;
	}

	protected void setHwPrinters(Set hwPrinters) {
		this.hwPrinters = hwPrinters;
	}

	public Set getHwconsoleGateConsoles() {
		return hwconsoleGateConsoles;
	}

	protected void setHwconsoleGateConsoles(Set hwconsoleGateConsoles) {
		this.hwconsoleGateConsoles = hwconsoleGateConsoles;
	}
}
