/*
 * Fills in the out-of-gauge flag and the front, back, left, right and top extents on a truck
 * transaction. It does this only for auto gate clients or when an appointment exists. The values
 * come from the transaction's unit when that unit has at least one extent set; otherwise they come
 * from its equipment order item. Each transaction field is written only if the user has not
 * changed it and it is still null, so advised values never overwrite entered ones.
 */
package com.talbero.road.business.adaptor.oog;

import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Copies OOG from the unit or the order item to the transaction.
 */
public class ReadAdvisedOOG extends BaseGateTaskAdaptor{

    //Spring constants
    /**
     * Spring bean identifier to use for this template.
     */
    public static final String BEAN_ID = "readAdvisedOOG";

    @Override
    public void execute(final TransactionAndVisitHolder inTvHolder) throws BizViolation {
        //Set advised OOG if the client type is auto gate or there is an appointment
        if (GateClientTypeEnum.AUTOGATE.equals(inTvHolder.getGateClientType()) || inTvHolder.getAppt() != null) {
            // Other client types without an appointment keep whatever OOG values the transaction
            // already has.
            setTranOOG(inTvHolder);

        }
    }

    /**
     * Sets OOG values on the transaction where they are not already set or changed.
     * @param inTvHolder
     */
    private void setTranOOG(TransactionAndVisitHolder inTvHolder) {
        TruckTransaction tran = inTvHolder.getTran();
        Unit unit = tran.getTranUnit();
        // These defaults remain when neither a unit with extents nor an order item exists. In that
        // case the flag becomes false and the extents stay null.
        Boolean isOog = false;
        Long oogFront = null;
        Long oogBack = null;
        Long oogLeft = null;
        Long oogRight = null;
        Long oogTop = null;
        // A unit whose OOG flag is set but has no extents falls through to the order item. The
        // unit's own flag is never read in that case.
        if(unit != null && checkUnitIsoog(unit)) {
            isOog = unit.getUnitIsOog();
            oogFront = unit.getUnitOogFrontCm();
            oogBack = unit.getUnitOogBackCm();
            oogLeft = unit.getUnitOogLeftCm();
            oogRight = unit.getUnitOogRightCm();
            oogTop = unit.getUnitOogTopCm();
        }
        else if(tran.getTranEqoItem() != null){
            EquipmentOrderItem eqoi = tran.getTranEqoItem();
            isOog = eqoi.getEqoiIsOog();
            oogFront = eqoi.getEqoiOogFrontCm();
            oogBack = eqoi.getEqoiOogBackCm();
            oogLeft = eqoi.getEqoiOogLeftCm();
            oogRight = eqoi.getEqoiOogRightCm();
            oogTop = eqoi.getEqoiOogTopCm();
        }
        // A recorded field change marks a value the user entered, so it wins over the advised one,
        // just as a value already on the transaction does.
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_IS_OOG) && tran.getTranIsOog() == null) {
            // A null source flag is written as false, so after this step the flag is never null.
            tran.setTranIsOog(Boolean.TRUE.equals(isOog));
        }
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_OOG_FRONT) && tran.getTranOogFront() == null) {
            tran.setTranOogFront(oogFront);
        }
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_OOG_BACK) && tran.getTranOogBack() == null) {
            tran.setTranOogBack(oogBack);
        }
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_OOG_LEFT) && tran.getTranOogLeft() == null) {
            tran.setTranOogLeft(oogLeft);
        }
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_OOG_RIGHT) && tran.getTranOogRight() == null) {
            tran.setTranOogRight(oogRight);
        }
        if(!inTvHolder.containsFieldChange(RoadField.TRAN_OOG_TOP) && tran.getTranOogTop() == null) {
            tran.setTranOogTop(oogTop);
        }
    }

    /**
     * To Check whether unit has any OOG dimension set.
     * @param inUnit
     * @return
     */
    private boolean checkUnitIsoog(Unit inUnit) {
        // The unit counts as OOG here when any one of its five extents is non-null, even if that
        // extent is zero. The OOG flag itself is not consulted.
        boolean hasOog = false;
        if(inUnit != null) {
            if(inUnit.getUnitOogLeftCm() != null)
                hasOog = true;
            if(inUnit.getUnitOogRightCm() != null)
                hasOog = true;
            if(inUnit.getUnitOogTopCm() != null)
                hasOog = true;
            if(inUnit.getUnitOogFrontCm() != null)
                hasOog = true;
            if(inUnit.getUnitOogBackCm() != null)
                hasOog = true;
        }
        return hasOog;
    }
}
