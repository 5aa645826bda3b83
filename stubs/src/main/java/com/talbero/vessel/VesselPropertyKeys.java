// Stand-in for the host platform's VesselPropertyKeys constants: the message and label keys (property keys) that the road module names.
package com.talbero.vessel;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * Message and label keys, each named by its constant.
 */
public interface VesselPropertyKeys {

    PropertyKey LINE_NOT_ALLOWED = PropertyKeyFactory.valueOf("LINE_NOT_ALLOWED");
    PropertyKey PAST_CARGO_CUTOFF = PropertyKeyFactory.valueOf("PAST_CARGO_CUTOFF");
    PropertyKey PAST_HAZARD_CUTOFF = PropertyKeyFactory.valueOf("PAST_HAZARD_CUTOFF");
    PropertyKey PAST_REEFER_CUTOFF = PropertyKeyFactory.valueOf("PAST_REEFER_CUTOFF");
    PropertyKey VESSEL_BEFORE_EXPORT_RECEIVE = PropertyKeyFactory.valueOf("VESSEL_BEFORE_EXPORT_RECEIVE");
}
