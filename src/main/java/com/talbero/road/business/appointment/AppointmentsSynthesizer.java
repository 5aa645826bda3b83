/*
 * Supplies derived field values for appointments. Only TVAPPT_ASSOCIATED_GATE_APPT_IDS is
 * computed: the truck visit appointment's gkey is read from the value source, the appointment is
 * hydrated, and its associated gate appointment ids are returned. Any other field id is logged as
 * an error and gets null.
 */
package com.talbero.road.business.appointment;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.framework.util.synthesizer.AbstractFieldSynthesizer;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * <p>This class is used to synthesize fields of appointment</p>
 */
public class AppointmentsSynthesizer extends AbstractFieldSynthesizer {

    /**
     * Returns null for any field other than the associated gate appointment ids, after logging it.
     */
    @Override
    public Object synthesizeFieldValue(MetafieldId inMetafieldId, MetafieldIdList inDependentFields, ValueSource inValues) {
        if (RoadApptsBizMetafield.TVAPPT_ASSOCIATED_GATE_APPT_IDS.equals(inMetafieldId)) {
            return getGateAppointmentId(inValues);
        } else {
            LOGGER.error(inMetafieldId + " not handled by AppointmentsSynthesizer");
        }
        return null;
    }

    @Nullable
    private Object getGateAppointmentId(ValueSource inValues) {
        // The gkey value must be a Long; any other type throws ClassCastException at this cast.
        Serializable gkey = (Long) inValues.getFieldValue(RoadApptsField.TVAPPT_GKEY);
        //Get TruckVisitAppointment instance by gkey
        TruckVisitAppointment tva = TruckVisitAppointment.hydrate(gkey);
        // The value comes from the hydrated appointment, not from inValues, so it reflects the
        // stored entity.
        return tva.getTvapptAssociatedGateApptIds();
    }

    private static final Logger LOGGER = Logger.getLogger(AppointmentsSynthesizer.class);
}
