/*
 * Holds the persistent state of a stage's truck visit type: the GateConfigStage it belongs to and
 * a raw Map of custom flex fields, with plain accessors and other behaviour inherited from
 * GateStageBaseType.
 */
package com.talbero.road.business.model;

import java.io.Serializable;
import java.util.Map;

//-----------------------------------------------------------------------------
/**
 * Truck visit type entity associated with a GateConfigStage.
 *
 */
public abstract class GateStageTruckVisitTypeHbr extends GateStageBaseType implements Serializable {
    /**
     * GateStageTruckVisitType.validateChanges reads this stage's gkey and id, so it has to be
     * non-null by then.
     */
    private GateConfigStage tvtypeStage;

    private Map tvtypeCustomFlexFields;

    public GateConfigStage getTvtypeStage() {
        return tvtypeStage;
    }

    public void setTvtypeStage(GateConfigStage inTvtypeStage) {
        tvtypeStage = inTvtypeStage;
    }

    public Map getTvtypeCustomFlexFields() {
        return tvtypeCustomFlexFields;
    }

    public void setTvtypeCustomFlexFields(Map inCustomFlexFields) {
        tvtypeCustomFlexFields = inCustomFlexFields;
    }
}
