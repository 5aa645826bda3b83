/*
 * Pushes physical details from a truck transaction onto the unit, its container and the chassis:
 * equipment type, safe and tare weights, CSC date, material, grade, condition, M&R status,
 * placarded state, out-of-gauge dimensions and tank rails. All values are read from the
 * transaction up front. Container and unit fields are written only when both exist, while the
 * chassis tare weight is applied on its own. Equipment-level upgrades are tagged with the data
 * source held in USER_DS.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/**
 * Apply physical details like Tare Weight, Safe Weight etc
 *
 */
public class ApplyPhysicalDetails extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "applyPhysicalDetails";
    /**
     * Data source passed to every upgradeEq call, for the container and the chassis alike.
     */
    private final static DataSourceEnum USER_DS = DataSourceEnum.USER_LCL;
    private final static Logger LOGGER = Logger.getLogger(ApplyPhysicalDetails.class);

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        // Any SEVERE message already collected by earlier steps stops the task before anything is
        // written.
        if (RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE) > 0) {
            return;
        }
        Unit unit = inOutDao.getTran().getTranUnit();
        TruckTransaction tran = inOutDao.getTran();
        Double tareWt = tran.getTranCtrTareWeight();
        Double safeWt = tran.getTranCtrSafeWeight();
        String cscEx = tran.getTranCscDate();
        EquipGrade eGrade = tran.getTranEqGrade();
        EquipMaterialEnum eqMat = tran.getTranMaterial();
        MnrStatus mnr = tran.getTranCtrMnrStatus();
        Container ctr = tran.getTranContainer();
        Boolean isPlacarded = tran.getTranIsPlacarded();
        tran.getTranCtrBuildDate();
        String ctrType = tran.getTranCtrTypeId();
        EquipCondition eqCondition = tran.getTranCtrCondition();
        Long oogBack = tran.getTranOogBack();
        Long oogFront = tran.getTranOogFront();
        Long oogLeft = tran.getTranOogLeft();
        Long oogRight = tran.getTranOogRight();
        Long oogTop = tran.getTranOogTop();
        Chassis chs = tran.getTranChassis();
        Double chsTareWt = tran.getTranChsTareWeight();
        TankRailTypeEnum railType = tran.getTranTankRails();

        if (ctr != null && unit != null) {
            if (ctrType != null) {
                ctr.upgradeEqType(ctrType, USER_DS);
            }
            MetafieldId equipmentField = InventoryField.UNIT_EQUIPMENT;
            if (safeWt != null) {
                // The safe weight is written through the unit, using a compound field that reaches
                // the equipment's safe weight, rather than on the container directly.
                MetafieldId safeWeightField = MetafieldIdFactory.getCompoundMetafieldId(equipmentField, ArgoRefField.EQ_SAFE_WEIGHT_KG);
                unit.setFieldValue(safeWeightField, safeWt);
            }
            if (tareWt != null) {
                ctr.upgradeEqTareWeight(tareWt, USER_DS);
                // For an empty, non-bundled unit the tare is also the gross weight, set on both
                // transaction and unit. For example, tare 3800 on an MTY unit makes both gross
                // weights 3800, while a laden unit keeps its gross weight.
                if (FreightKindEnum.MTY.equals(unit.getUnitFreightKind()) && ! unit.isUnitBundled()) {
                    tran.setTranCtrGrossWeight(tareWt);
                    unit.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG, tareWt);
                }

            }
            if (cscEx != null) {
                ctr.upgradeEqCsc(cscEx, USER_DS);
            }
            if (eqMat != null) {
                // Material and tank rails are set directly on the container, not through an
                // upgrade call.
                ctr.setFieldValue(ArgoRefField.EQ_MATERIAL, eqMat);
            }
            if (eGrade != null) {
                unit.setFieldValue(InventoryField.UNIT_GRADE_I_D, eGrade);
            }
            if (eqCondition != null) {
                MetafieldId conditionField = InventoryField.UNIT_CONDITION_I_D;
                unit.setFieldValue(conditionField, eqCondition);
            }

            if (mnr != null) {
                MetafieldId mnrField = InventoryField.UNIT_MNR_STATUS;
                unit.setFieldValue(mnrField, mnr);
            }

            // Placarded is written every time: null becomes UNKNOWN, true becomes YES and false
            // becomes NO, so a transaction without the flag resets the unit to UNKNOWN.
            PlacardedEnum placardedEnum = PlacardedEnum.UNKNOWN;
            if (isPlacarded != null) {
                placardedEnum = isPlacarded ? PlacardedEnum.YES : PlacardedEnum.NO;
            }
            MetafieldId placardedField = InventoryField.UNIT_PLACARDED;
            unit.setFieldValue(placardedField, placardedEnum);
            try {
                // A violation from the OOG update is appended to the exception chain, and the
                // remaining steps still run.
                unit.updateOog(oogBack, oogFront, oogLeft, oogRight, oogTop);
            } catch (BizViolation inBizViolation) {
                RoadBizUtil.appendExceptionChain(inBizViolation);
            }
            if (railType != null) {
                ctr.setFieldValue(ArgoRefField.EQ_TANK_RAILS, railType);
            }

        }
        // Runs even when the container or unit is missing, as long as the transaction has a
        // chassis and a chassis tare weight.
        if (chs != null && chsTareWt != null) {
            chs.upgradeEqTareWeight(chsTareWt, USER_DS);
        }


    }

}
