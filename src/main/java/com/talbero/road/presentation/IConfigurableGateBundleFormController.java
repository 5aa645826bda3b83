package com.talbero.road.presentation;

import com.talbero.framework.util.ValueHolder;

import java.util.Map;

/**
 * A gate form that takes the damages recorded for the bundled equipment of a transaction.
 */
public interface IConfigurableGateBundleFormController {

    /**
     * @param inBundleDamagesVh the damages of each bundled equipment, keyed by equipment number
     */
    void setBundleDamagesValueHolder(Map<String, ValueHolder[]> inBundleDamagesVh);
}
