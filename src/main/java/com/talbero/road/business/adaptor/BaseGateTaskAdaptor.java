/*
 * Supplies default behavior for gate task adaptors: no mandatory fields, no dependent tasks and no
 * default truck action, so subclasses override only what they need. Two static lookups fetch
 * adaptor beans from Roastery by task id.
 */
package com.talbero.road.business.adaptor;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.road.business.model.TruckAction;

/**
 * This is a base class for implementations of Gate Task Adaptor code
 *
 * @see IGateTaskAdaptor
 */
public abstract class BaseGateTaskAdaptor implements IGateTaskAdaptor {

    public MetafieldId[] getMandatoryFields() {
        return new MetafieldId[0];
    }

    public String[] getDependentTasks() {
        return new String[0];
    }

    public static IGateTaskAdaptor getAdaptor(String inTaskId) {
        // The task id is used directly as the bean id, and the cast throws ClassCastException if
        // that bean does not implement the interface.
        return (IGateTaskAdaptor) Roastery.getBean(inTaskId);
    }

    public static ICustomizableGateTaskAdaptor getCustomizableAdaptor(String inTaskId) {
        return (ICustomizableGateTaskAdaptor) Roastery.getBean(inTaskId);
    }

    @Override
    public TruckAction getDefaultAction() {
        return null;
    }
}
