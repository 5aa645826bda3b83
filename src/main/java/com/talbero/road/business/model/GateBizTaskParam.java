/*
 * Adapts a stored gate task parameter to IGateTaskParameter by answering getId and getValue from
 * its stored fields, and starts each new instance in the ACTIVE life-cycle state.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;

/**
 * A parameter of a gate business task as saved with the gate configuration: an id and its value.
 */
public class GateBizTaskParam extends GateBizTaskParamHbr implements IGateTaskParameter {

    public GateBizTaskParam() {
        setBiztaskparamLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    @Override
    public String getId() {
        return getBiztaskparamId();
    }

    @Override
    public String getValue() {
        return getBiztaskparamValue();
    }
}
