/*
 * Client-side helpers for linking gate appointments with a truck visit appointment.
 * disassociateGateAppts sends one CRUD request that names the truck visit appointment and the gate
 * appointments to detach. isTranAllowedToAssociate runs two read-only checks over the chosen
 * appointments; each check reads fields per key and throws a BizViolation at the first offending
 * one. Any violations are gathered into a message dialog, and the method reports whether
 * association may go ahead. All members are static, and the private constructor prevents
 * instances.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.AppointmentStateEnum;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AppointmentHelper {

    private AppointmentHelper() {
    }

    /**
     * The truck visit appointment gkey goes in as a request parameter, and the gate appointment
     * gkeys go in as a field change on the TruckVisitAppointment entity. The business request
     * "rodApptDisassociateGateAppts" processes both, and its response is returned to the caller.
     */
    public static BizResponse disassociateGateAppts(UserContext inUserContext, Serializable[] inGateApptGkeys, Serializable inTvApptGkey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvApptGkey);

        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inGateApptGkeys);

        CrudOperation crud = new CrudOperation(null, 2, "TruckVisitAppointment", fcs, null);
        request.addCrudOperation(crud);

        return CrudDelegate.executeBizRequest(request, "rodApptDisassociateGateAppts");
    }

    /**
     * Both checks run even when the first one fails, so the user can see up to two violations at
     * once, for example one appointment already tied to a truck visit and another already used.
     * Returns true only when neither check throws; otherwise it shows the dialog and returns
     * false.
     */
    public static boolean isTranAllowedToAssociate (String inEntityName, Serializable[] inPrimaryKeys) {
        BizViolation bv = null;
        try {
            verifyIfApptAlreadyAssociated(inEntityName, inPrimaryKeys);
        } catch (BizViolation inBv) {
            // bv is still null at this point, so the first caught violation starts the chain, and
            // a second one is chained onto it.
            bv = inBv.appendToChain(bv);
        }
        try {
            verifyIfApptAlreadyUsed(inEntityName, inPrimaryKeys);
        } catch (BizViolation inBv) {
            bv = inBv.appendToChain(bv);
        }
        if (bv == null) {
            return true;
        } else {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            // Every chained violation is added to the collector so the dialog lists them together.
            Iterator bvItr = bv.iterator();
            while (bvItr.hasNext()) {
                final BizViolation error = (BizViolation) bvItr.next();
                mc.appendMessage(error);
            }
            MessageDialog.showMessageDialog(mc, null, null);
            return false;
        }
    }

    private static void verifyIfApptAlreadyAssociated(String inEntityName, Serializable[] inPrimaryKeys) throws BizViolation {

        MetafieldIdList apptFields = new MetafieldIdList(new MetafieldId[] {RoadApptsField.GAPPT_NBR, RoadCompoundField.GAPPT_APPT_TVA_NBR});
        for (Serializable inPrimaryKey : inPrimaryKeys) {
            ValueObject values = FrameworkPresentationUtils.getEntityFieldValues(inEntityName, inPrimaryKey, apptFields, false);
            Object tvaNbr = values.getFieldValue(RoadCompoundField.GAPPT_APPT_TVA_NBR);
            Object apptNbr = values.getFieldValue(RoadApptsField.GAPPT_NBR);

            // A non-null truck visit appointment number means this gate appointment is already
            // associated. The message carries the appointment number and that truck visit number,
            // and any remaining keys go unchecked.
            if (tvaNbr != null) {
                throw BizViolation.create(RoadApptsPropertyKeys.TRAN_APPOINTMENT_ALREADY_ASSOCIATED, null, new Object[] {apptNbr}, new Object[] {tvaNbr});
            }
        }
    }

    private static void verifyIfApptAlreadyUsed(String inEntityName, Serializable[] inPrimaryKeys) throws BizViolation {

        MetafieldIdList apptFields = new MetafieldIdList(new MetafieldId[] {RoadApptsField.GAPPT_NBR, RoadApptsField.GAPPT_STATE});
        for (Serializable inPrimaryKey : inPrimaryKeys) {
            ValueObject values = FrameworkPresentationUtils.getEntityFieldValues(inEntityName, inPrimaryKey, apptFields, false);
            Object apptNbr = values.getFieldValue(RoadApptsField.GAPPT_NBR);
            Object apptState = values.getFieldValue(RoadApptsField.GAPPT_STATE);

            // USED, USEDLATE, CANCEL and CLOSED all count as already used; any other state,
            // including null, passes.
            boolean isApptUsed = AppointmentStateEnum.USED.equals(apptState) ||
                    AppointmentStateEnum.USEDLATE.equals(apptState) || AppointmentStateEnum.CANCEL.equals(apptState) ||
                    AppointmentStateEnum.CLOSED.equals(apptState);
            if (isApptUsed){
                throw BizViolation.create(RoadApptsPropertyKeys.TRAN_APPOINTMENT_ALREADY_USED, null, String.valueOf(apptNbr), apptState);
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(AppointmentHelper.class);
}
