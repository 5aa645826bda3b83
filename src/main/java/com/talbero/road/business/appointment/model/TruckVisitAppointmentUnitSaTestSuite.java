/*
 * Tests the SAMEDAY combine rule. The test sets the day quota rule's combine rule to SAMEDAY and
 * creates one gate appointment and one truck visit appointment. It then expects that associating
 * the two fails with CANNOT_COMBINE_TRAN_NOT_SAMEDAY, because the two requested dates differ. The
 * rule change and its reset each run in their own persistence callback. The reset runs in a
 * finally block, so the combine rule returns to null whether the test passes or fails.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.atoms.CombineGapptRuleEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;

/**
 * unitSa tests for truck visit appointments
 */

public class TruckVisitAppointmentUnitSaTestSuite extends BaseTruckVisitAppointmentTestCase {

    public TruckVisitAppointmentUnitSaTestSuite(String inS) {
        super(inS);
    }

    public void testCombineRuleSameDay() {
        try {
            // Reloads the rule by its key inside the callback before changing it, so the change is
            // made on an instance loaded in that session rather than on the field's earlier copy.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {	
				@Override	
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(CombineGapptRuleEnum.SAMEDAY);
                }
            });

            Serializable[] gateApptGkey = new Serializable[4];
            // Appointment requested date
            gateApptGkey[0] = createGateAppointment(
                getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE,
                    getDate(4,9,0,0,0).getTime()));

            Serializable[] tvApptGkey = new Serializable[1];
            tvApptGkey[0] = createTruckVisitAppointment(getTruckVisitApptFcs(null));
            // Opens a session in which both appointments are loaded by key, because the
            // association needs live instances; endHibernate closes that session.
            startHibernateAtYard1111();
            GateAppointment gappt = GateAppointment.hydrate(gateApptGkey[0]);
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(tvApptGkey[0]);
            try {
                // Must throw BizViolation; if the call returns normally, the association was
                // accepted and fail ends the test.
                tva.associateGateAppointments(new GateAppointment[]{gappt}, GateClientTypeEnum.CLERK, null);
                fail("Appointment requested date is not same as tva's requested date but allows association!");
            } catch (BizViolation inBizViolation) {
                assertException(inBizViolation, RoadApptsPropertyKeys.CANNOT_COMBINE_TRAN_NOT_SAMEDAY);
            }
            endHibernate();

        } finally {
            // Runs even when fail or the assertion throws, so the combine rule is reset to null
            // for the rest of the suite.
            sessionForYard1111().invoke(new CarinaPersistenceCallback() {
				@Override	
                protected void doInTransaction() {
                    _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.hydrate(_tvapptQuotaDayRule.getAruleGkey());
                    _tvapptQuotaDayRule.setTvaruleCombineGapptRule(null);
                }
            });
        }
    }
}
