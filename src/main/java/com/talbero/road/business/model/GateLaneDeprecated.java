/*
 * Obsoleteable lane entity on GateLaneDeprecatedHbr that maps the life-cycle accessors onto its
 * dprlane fields.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.IObsoleteable;

@Deprecated
public class GateLaneDeprecated extends GateLaneDeprecatedHbr implements IObsoleteable {

	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setDprlaneLifeCycleState(inLifeCycleState);
	}

	public LifeCycleStateEnum getLifeCycleState() {
		return getDprlaneLifeCycleState();
	}

	public boolean hasLoopDetector() {
		// A null loop-detector flag counts as false.
		return Boolean.TRUE.equals(getDprlaneHasLoopDetector());
	}
}
