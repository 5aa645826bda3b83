/*
 * Copies custom flex values from a truck transaction's unit and unit facility visit onto the gate
 * appointment of that same transaction, changing the appointment object in place. Nothing is
 * returned or read back, and each source is copied only when the transaction actually has it.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Copies the flex fields of the transaction's unit and unit facility visit onto its gate appointment.
 */
public class ReadActiveUnitFlexFields extends BaseGateTaskAdaptor {

	public static final String BEAN_ID = "readActiveUnitFlexFields";

	/**
	 * Does nothing when the holder has no transaction or the transaction has no gate appointment.
	 * The unit block and the visit block are independent, so a missing unit still lets the visit
	 * fields be copied, and a missing visit still lets the unit fields be copied.
	 */
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {

		TruckTransaction tran = inOutDao.getTran();

		if (tran != null) {

			Unit unit = tran.getTranUnit();
			GateAppointment gappt = tran.getTranAppointment();
			UnitFacilityVisit ufv = tran.getTranUfv();

			if (gappt != null) {
				if(unit != null) {
					// Each of the fifteen unit string values is passed across as-is, null
					// included, so an appointment value is replaced even when the matching unit
					// field is empty.
					gappt.setGapptUnitFlexString01(unit.getUnitFlexString01());
					gappt.setGapptUnitFlexString02(unit.getUnitFlexString02());
					gappt.setGapptUnitFlexString03(unit.getUnitFlexString03());
					gappt.setGapptUnitFlexString04(unit.getUnitFlexString04());
					gappt.setGapptUnitFlexString05(unit.getUnitFlexString05());
					gappt.setGapptUnitFlexString06(unit.getUnitFlexString06());
					gappt.setGapptUnitFlexString07(unit.getUnitFlexString07());
					gappt.setGapptUnitFlexString08(unit.getUnitFlexString08());
					gappt.setGapptUnitFlexString09(unit.getUnitFlexString09());
					gappt.setGapptUnitFlexString10(unit.getUnitFlexString10());
					gappt.setGapptUnitFlexString11(unit.getUnitFlexString11());
					gappt.setGapptUnitFlexString12(unit.getUnitFlexString12());
					gappt.setGapptUnitFlexString13(unit.getUnitFlexString13());
					gappt.setGapptUnitFlexString14(unit.getUnitFlexString14());
					gappt.setGapptUnitFlexString15(unit.getUnitFlexString15());
				}
				if(ufv != null) {
					// Ten visit string fields and two visit date fields have appointment
					// counterparts. Each value is passed across unchanged in the same way, null
					// included.
					gappt.setGapptUfvFlexString01(ufv.getUfvFlexString01());
					gappt.setGapptUfvFlexString02(ufv.getUfvFlexString02());
					gappt.setGapptUfvFlexString03(ufv.getUfvFlexString03());
					gappt.setGapptUfvFlexString04(ufv.getUfvFlexString04());
					gappt.setGapptUfvFlexString05(ufv.getUfvFlexString05());
					gappt.setGapptUfvFlexString06(ufv.getUfvFlexString06());
					gappt.setGapptUfvFlexString07(ufv.getUfvFlexString07());
					gappt.setGapptUfvFlexString08(ufv.getUfvFlexString08());
					gappt.setGapptUfvFlexString09(ufv.getUfvFlexString09());
					gappt.setGapptUfvFlexString10(ufv.getUfvFlexString10());
					gappt.setGapptUfvFlexDate01(ufv.getUfvFlexDate01());
					gappt.setGapptUfvFlexDate02(ufv.getUfvFlexDate02());
				}
			}
        }
	}
}
