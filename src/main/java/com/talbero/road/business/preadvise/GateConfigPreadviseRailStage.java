/*
 * Rail pre-advise stage that fixes its stage type to PREADVRAIL. Its static helpers pass
 * PREADVRAIL to the shared find and create logic in GateConfigPreadviseStage and cast the result
 * to this class.
 */
package com.talbero.road.business.preadvise;

import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfiguration;

/**
 * Rail specific pre-advise stage; extension of {@link GateConfigPreadviseStage}.
 */
public class GateConfigPreadviseRailStage extends GateConfigPreadviseStage {

	public GateConfigPreadviseRailStage() {
		// The no-argument constructor sets the stage-id validation flag to true.
		this(true);
	}

	public GateConfigPreadviseRailStage(boolean inValidateStageId) {
		super();
		setStageType(GateStageTypeEnum.PREADVRAIL);
		// The base-class create helper builds rail stages with this flag set to false.
		_validateStageId = inValidateStageId;
	}

	public static GateConfigPreadviseRailStage findOrCreateGateConfigPreadviseRailStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription) {
		// The cast holds because the base class builds a rail stage for PREADVRAIL, and its query
		// for that type runs against the rail entity.
		return (GateConfigPreadviseRailStage) findOrCreateGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inDescription, GateStageTypeEnum.PREADVRAIL);
	}

	public static GateConfigPreadviseRailStage createGateConfigPreadviseRailStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription) {
		return (GateConfigPreadviseRailStage) createGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inDescription, GateStageTypeEnum.PREADVRAIL);
	}

	public static GateConfigPreadviseRailStage findGateConfigPreadviseRailStage(String inPreadvStageId, GateConfiguration inGateConfig) {
		return (GateConfigPreadviseRailStage) findGateConfigPreadviseStage(inPreadvStageId, inGateConfig, GateStageTypeEnum.PREADVRAIL);
	}

        public static GateConfigPreadviseRailStage findGateConfigPreadviseRailStage(GateConfiguration inGateConfig) {
		// This overload matches on the gate configuration alone, with no stage id.
		return (GateConfigPreadviseRailStage) findGateConfigPreadviseStage(inGateConfig, GateStageTypeEnum.PREADVRAIL);
	}
}
