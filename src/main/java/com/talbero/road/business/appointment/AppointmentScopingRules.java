/*
 * Registers scoping rules with the "entityScoper" bean once the bean factory has been initialised.
 * Gate appointments and truck visit appointments are scoped by facility, complex and operator
 * paths. Each path is a compound metafield that starts at the appointment's gate, goes to the
 * gate's facility, and extends one level at a time. Both appointment types also get a timestamp
 * horizon rule on their requested date. The quota rule set is scoped from its own facility's
 * complex and operator only. The other appointment entities are registered with no paths at all.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateAppointmentQuotaRule;
import com.talbero.road.business.appointment.model.GateApptYardBlockQuota;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;

import org.springframework.beans.factory.ListableBeanFactory;

/**
 * Update the scoper with default values.
 */
public class AppointmentScopingRules extends AbstractBeanFactoryPostInitializer {

    /**
     * Runs during post-initialisation and needs a bean named "entityScoper" of type N4EntityScoper
     * in the factory.
     */
    @Override
    public void postInitialize(ListableBeanFactory inFactory) {

        // Get the bean
        final N4EntityScoper scoper = (N4EntityScoper) inFactory.getBean("entityScoper");

        // Gate Appointment
        MetafieldId apptFacility = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_GATE,
                RoadField.GATE_FACILITY);
        // Each id extends the previous one, so the operator path runs appointment, gate, facility,
        // complex, operator in that order.
        MetafieldId apptCpx = MetafieldIdFactory.getCompoundMetafieldId(apptFacility, ArgoField.FCY_COMPLEX);
        MetafieldId apptOpr = MetafieldIdFactory.getCompoundMetafieldId(apptCpx, ArgoField.CPX_OPERATOR);
        // The three paths are passed in facility, complex, operator order, the same nesting in
        // which they were built.
        scoper.registerCriteria(GateAppointment.class, apptFacility, apptCpx, apptOpr);
        // Gate appointments are also limited in time through a timestamp horizon rule on the
        // requested date field.
        scoper.registerHorizonRuleIgnoringNull(GateAppointment.class, RoadApptsField.GAPPT_REQUESTED_DATE, null, N4EntityScoper.HorizonRule.HorizonType.TIMESTAMP);

        // The rule set holds its facility directly, so its chain starts at ARULESET_FACILITY
        // instead of going through a gate.
        MetafieldId aruleSetCpx = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.ARULESET_FACILITY, ArgoField.FCY_COMPLEX);
        MetafieldId aruleSetOpr = MetafieldIdFactory.getCompoundMetafieldId(aruleSetCpx, ArgoField.CPX_OPERATOR);
        // The facility slot is null, so rule sets are scoped only at complex and operator level.
        scoper.registerCriteria(AppointmentQuotaRuleSet.class, null, aruleSetCpx, aruleSetOpr);
        // These entities are registered with all three paths null, so no facility, complex or
        // operator path is given for them.
        scoper.registerCriteria(AppointmentTimeSlot.class, null, null, null);
        scoper.registerCriteria(AppointmentQuotaRule.class, null, null, null);
        scoper.registerCriteria(GateAppointmentQuotaRule.class, null, null, null);
        scoper.registerCriteria(TruckVisitAppointmentQuotaRule.class, null, null, null);
        scoper.registerCriteria(GateApptYardBlockQuota.class, null, null, null);
        scoper.registerCriteria(GateConfigAppointmentStage.class, null, null, null);

        //Truck visit appointment
        MetafieldId tvApptFacility = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_GATE, RoadField.GATE_FACILITY);
        MetafieldId tvApptCpx = MetafieldIdFactory.getCompoundMetafieldId(tvApptFacility, ArgoField.FCY_COMPLEX);
        MetafieldId tvApptOpr = MetafieldIdFactory.getCompoundMetafieldId(tvApptCpx, ArgoField.CPX_OPERATOR);
        scoper.registerCriteria(TruckVisitAppointment.class, tvApptFacility, tvApptCpx, tvApptOpr);
        // Truck visit appointments get the same kind of timestamp horizon on their own requested
        // date field.
        scoper.registerHorizonRuleIgnoringNull(TruckVisitAppointment.class, RoadApptsField.TVAPPT_REQUESTED_DATE, null, N4EntityScoper.HorizonRule.HorizonType.TIMESTAMP);
    }
}
