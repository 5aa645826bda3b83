package com.talbero.road.business.adaptor.appointment;

import com.google.common.collect.Lists;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Validates the breakbulk unit id entered on a transaction against the unit of the transaction's appointment.
 * <br/>
 * The truck is rejected if the appointment has no unit, if the appointment unit is not the active
 * breakbulk unit with the entered id, if the unit is not in the yard or ECOUT state, or if the unit
 * is not in a cargo lot of the appointment's BL item.
 */
public class RejectInvalidBbkUnit extends BaseGateTaskAdaptor implements IGateAppointmentTask {
    public static final String BEAN_ID = "rejectInvalidBbkUnit";


    /**
     * Only the yard and ECOUT states pass. Any other transit state on an active visit is rejected.
     */
    private static final List<UfvTransitStateEnum> ALLOWED_STATES = Lists.newArrayList(
            UfvTransitStateEnum.S40_YARD,
            UfvTransitStateEnum.S50_ECOUT
    );

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation{
        if (inOutDao == null) {
            return;
        }

        TruckTransaction tran = inOutDao.getTran();
        GateAppointment tranAppt = tran == null ? null : tran.getTranAppointment();


        // A non-null appointment implies a non-null transaction, so tran is safe to use past this
        // point. A missing or empty unit id skips every check.
        if (tranAppt == null || StringUtils.isEmpty(tran.getTranUnitId())) {
            //Appointment not found/Unit id is empty. No need to validate.
            return;
        }

        // Appointment is found, but it has no unit associated with it: the entered unit is invalid.
        if (tranAppt.getGapptUnit() == null) {
            RoadBizUtil.getMessageCollector()
                    .appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.INVALID_BBK_UNIT, null, new Object[]{tran.getTranUnitId()});

        }
        // The appointment has a breakbulk unit associated with it.
        // Find the active breakbulk unit with the entered id; reject if it is not the appointment unit.
        else {

            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit activeBreakbulkUnit = uf.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(),
                    tran.getTranUnitId());
            // If no active breakbulk unit has the entered id, the lookup result is null and never
            // equals the appointment unit, so the entry is rejected.
            if (!tranAppt.getGapptUnit().equals(activeBreakbulkUnit)) {
                RoadBizUtil.getMessageCollector()
                        .appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.INVALID_BBK_UNIT, null, new Object[]{tran.getTranUnitId()});
            }

            // Reject if the appointment unit has an active visit that is not in an allowed transit state.
            UnitFacilityVisit activeUFV = tranAppt.getGapptUnit().getUnitActiveUfvNowActive();
            // A unit with no active visit skips the state check and is not rejected for its state.
            if (activeUFV != null) {
                if (!ALLOWED_STATES.contains(activeUFV.getUfvTransitState())) {
                    RoadBizUtil.getMessageCollector()
                            .appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.BBK_UNIT_NOT_IN_YARD, null, new Object[]{tran.getTranUnit()});
                }
            }

            // Appointment has a BL item, but the unit is not present in a cargo lot of it.
            if (tranAppt.getGapptBlItem() != null && !AppointmentUtils.isCargoLotPresent(tranAppt.getGapptUnit().getUnitId(), tranAppt.getGapptBlItem())) {
                RoadBizUtil.getMessageCollector()
                        .appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.BBK_UNIT_NOT_RELATED_TO_BLITEM, null, new Object[]{tran.getTranUnit()});
            }
        }
    }
}
