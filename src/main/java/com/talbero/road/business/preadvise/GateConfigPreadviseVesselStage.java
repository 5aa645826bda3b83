/*
 * Vessel pre-advise stage that fixes its stage type to PREADVVES. Its static helpers pass
 * PREADVVES to the shared find and create logic in GateConfigPreadviseStage and cast the result to
 * this class.
 */
package com.talbero.road.business.preadvise;

import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfiguration;

/**
 * Vessel specific pre-advise stage; extension of {@link GateConfigPreadviseStage}.
 */
public class GateConfigPreadviseVesselStage extends GateConfigPreadviseStage {

	public GateConfigPreadviseVesselStage() {
		// The no-argument constructor sets the stage-id validation flag to true.
		this(true);
	}

	public GateConfigPreadviseVesselStage(boolean inValidateStageId){
		super();
		setStageType(GateStageTypeEnum.PREADVVES);
		// The base-class create helper builds vessel stages with this flag set to false.
		_validateStageId = inValidateStageId;
	}

	public static GateConfigPreadviseVesselStage findOrCreateGateConfigPreadviseVesselStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription) {
		// The cast holds because the base class builds a vessel stage for PREADVVES, and its query
		// for that type runs against the vessel entity.
		return (GateConfigPreadviseVesselStage) findOrCreateGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inDescription, GateStageTypeEnum.PREADVVES);
	}

	public static GateConfigPreadviseVesselStage createGateConfigPreadviseVesselStage(String inPreadvStageId, GateConfiguration inGateConfig, String inDescription) {
		return (GateConfigPreadviseVesselStage) createGateConfigPreadviseStage(inPreadvStageId, inGateConfig, inDescription, GateStageTypeEnum.PREADVVES);
	}

	public static GateConfigPreadviseVesselStage findGateConfigPreadviseVesselStage(String inPreadvStageId, GateConfiguration inGateConfig) {
		return (GateConfigPreadviseVesselStage) findGateConfigPreadviseStage(inPreadvStageId, inGateConfig, GateStageTypeEnum.PREADVVES);
	}

    public static GateConfigPreadviseVesselStage findGateConfigPreadviseVesselStage(GateConfiguration inGateConfig) {
		// This overload matches on the gate configuration alone, with no stage id.
		return (GateConfigPreadviseVesselStage) findGateConfigPreadviseStage(inGateConfig, GateStageTypeEnum.PREADVVES);
	}
}
