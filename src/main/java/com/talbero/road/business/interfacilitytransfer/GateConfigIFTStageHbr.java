package com.talbero.road.business.interfacilitytransfer;

import com.talbero.road.business.model.GateConfigStage;

import java.io.Serializable;

/**
 * Base for inter-facility transfer stages. The stage keeps only the fields of a gate configuration
 * stage; its type (IFT) is set by the subclass.
 */
public abstract class GateConfigIFTStageHbr extends GateConfigStage implements Serializable {
}
