package com.talbero.road.business.preadvise;

import com.talbero.road.business.model.GateConfigStage;

import java.io.Serializable;

/**
 * Base for pre-advise stages. The stage keeps only the fields of a gate configuration stage; its type
 * (a pre-advise type) is set by the subclass.
 */
public abstract class GateConfigPreadviseStageHbr extends GateConfigStage implements Serializable {
}
