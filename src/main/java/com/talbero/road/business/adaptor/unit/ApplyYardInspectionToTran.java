/*
 * Copies the unit's current inspection data onto its truck transaction at the gate: the four seal
 * numbers, the unit remark as notes, the container's CSC expiry, maintenance status, grade,
 * material, damages and the required reefer temperature. The entry point copies the simple fields
 * first, then hands damages to a helper that fills the container, container accessory, chassis and
 * chassis accessory damage slots. Each damage set is cloned for the transaction and saved through
 * Hibernate, so the transaction gets its own records rather than the unit's. When the workflow
 * flag for merging is set, container damages combine the unit's items with those the transaction
 * already had.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Updates the transaction with the latest data from its unit:
 * seals, remarks, inspection details, damages and reefer temperature.
 */
public class ApplyYardInspectionToTran extends BaseGateTaskAdaptor
        implements GateConfigurationParameterConstants {

    public static final String BEAN_ID	= "applyYardInspectionToTran";


	@Override
	public void execute(final TransactionAndVisitHolder inDao) {
		TruckTransaction tran = inDao.getTran();

		// Without a transaction or a unit there is nothing to copy, so the transaction is left
		// untouched.
		if (tran == null || tran.getTranUnit() == null) {
			return;
		}

        Unit unit = tran.getTranUnit();
        Container ctr = tran.getTranContainer();
        UnitEquipment ue = unit.getUnitPrimaryUe();
        // Seal values are copied as they stand, so a null seal on the unit overwrites the
        // transaction's seal with null.
        tran.setTranSealNbr1(unit.getUnitSealNbr1());
        tran.setTranSealNbr2(unit.getUnitSealNbr2());
        tran.setTranSealNbr3(unit.getUnitSealNbr3());
        tran.setTranSealNbr4(unit.getUnitSealNbr4());
        tran.setTranNotes(unit.getUnitRemark());
        // CSC expiry comes from the container record, so it is set only when the transaction has a
        // container.
        if (ctr != null) {
            tran.setTranCscDate(ctr.getEqCscExpiration());
        }
        tran.setTranCtrMnrStatus(unit.getUnitMnrStatus());
        tran.setTranEqGrade(unit.getUnitGradeID());
        if (unit.getPrimaryEq() != null){
            tran.setTranMaterial(unit.getPrimaryEq().getEqMaterial()); 
        }

        // Fills the transaction's damage slots from the unit's equipment; the chassis slot keeps
        // its old value when no chassis equipment is found.
        updateDamagesInTransaction(tran, inDao);

        // The required temperature, in Celsius, is copied only when the unit has goods with reefer
        // requirements; otherwise the transaction keeps whatever value it had.
        ReeferRqmnts reeferReq = unit.getUnitGoods() != null ? unit.getUnitGoods().getGdsReeferRqmnts() : null;
        if (unit.getUnitGoods() != null && reeferReq != null) {
            Double  temp = reeferReq.getRfreqTempRequiredC();
            tran.setTranTempRequired(temp);
        }
	}

    /**
     * Sets container, container accessory, chassis and chassis accessory damages in that order.
     * The container and both accessory slots are always assigned and may become null when the unit
     * has no such equipment or damages. The chassis slot is assigned only when the unit's carriage
     * or the transaction's chassis yields equipment.
     */
    private void updateDamagesInTransaction(TruckTransaction inTran, TransactionAndVisitHolder	inDao){
        Unit unit = inTran.getTranUnit();
        //Container Damages
        UnitEquipment ue = unit.getUnitPrimaryUe();
        // The getter inside the call runs before the setter, so a merge compares against the
        // container damages the transaction held before this task.
        inTran.setTranCtrDmg(getDamagesClone(unit, inTran, inDao));

        //Container accessory damages
        ue = unit.getAccessoryOnCtr();
        inTran.setTranCtrAccDamage(getDamagesClone(ue, inTran));

        // Chassis damages. If the unit has no carriage, use the chassis assigned to the transaction.
        ue = unit.getUnitCarriageUe();
        if (ue != null) {
            inTran.setTranChsDmg(getDamagesClone(ue, inTran));
        } else {
            // Falls back to the active unit equipment that carries the transaction's chassis; if
            // none is found, the chassis damages are left as they were.
            UnitEquipment chs = getChassis(inTran);
            if (chs != null) {
                inTran.setTranChsDmg(getDamagesClone(chs, inTran));
            }
        }

        //chassis accessory damages
        ue = unit.getAccessoryOnChs();
        inTran.setTranChsAccDamage(getDamagesClone(ue, inTran));
    }

    @Nullable
    private UnitEquipDamages getDamagesClone(UnitEquipment inUe, TruckTransaction inTran) {
        UnitEquipDamages damages = null;
        if (inUe != null && inUe.getUeDamages() != null) {
            damages = inUe.getUeDamages().cloneDamages(inTran);
            Roastery.getHibernateApi().save(damages);
        }
        return damages;
    }

    @Nullable
    private UnitEquipDamages getDamagesClone(Unit inUnit, TruckTransaction inTran, TransactionAndVisitHolder inDao) {
        UnitEquipDamages damages = null;
        // With the merge flag set, the result is always a new saved damage set, possibly empty;
        // without it, null is returned when the unit has no damages.
        if (inDao.isTrue("mergeRequiredWithEqDamages")) {
            ValueHolder[] eqDamageItems = mergeWithUnitEquipmentDamages(inUnit, inTran.getTranCtrDmg());
            damages = new UnitEquipDamages();
            damages.setDmgsDamageItemsVao(eqDamageItems);
            Roastery.getHibernateApi().save(damages);
        } else {
            if (inUnit.getUnitDamages() != null) {
                damages = inUnit.getUnitDamages().cloneDamages(inTran);
                Roastery.getHibernateApi().save(damages);
            }
        }
        return damages;
    }

    /**
     * Builds the item list for merged container damages. When the unit has items and the
     * transaction has none, the unit's items are returned. When both exist, each transaction item
     * that matches no listed item on component, type and severity is appended to the unit's items.
     * For example, unit item (door, dent, minor) plus transaction items (door, dent, minor) and
     * (roof, hole, major) give two items: the unit's door dent and the transaction's roof hole.
     */
    private static ValueHolder[] mergeWithUnitEquipmentDamages(Unit inUnit, UnitEquipDamages inTranDamages) {
        if (inUnit.getUnitDamages() != null && !CollectionUtils.isEmpty(inUnit.getUnitDamages().getDmgsItems())) {
            if (inTranDamages == null) {
                return inUnit.getUnitDamages().cloneDamages().getDmgsDamageItemsVao();
            }
            List<UnitEquipDamageItem> unitDmgsItems = inUnit.getUnitDamages().cloneDamages().getDmgsItems();
            List<UnitEquipDamageItem> tranDmgsItems = inTranDamages.cloneDamages().getDmgsItems();
            // New items join the same list that is searched, so two identical transaction items
            // add only one entry.
            for (UnitEquipDamageItem tranDmgItem : tranDmgsItems) {
                Boolean isSameDmgItem = false;
                for (UnitEquipDamageItem unitEquipDamageItem : unitDmgsItems) {
                    if (ObjectUtils.equals(tranDmgItem.getDmgitemComponent(), unitEquipDamageItem.getDmgitemComponent())
                            && ObjectUtils.equals(tranDmgItem.getDmgitemType(), unitEquipDamageItem.getDmgitemType())
                            && ObjectUtils.equals(tranDmgItem.getDmgitemSeverity(), unitEquipDamageItem.getDmgitemSeverity())) {
                        isSameDmgItem = true;
                        break;
                    }
                }
                if (!isSameDmgItem) {
                    unitDmgsItems.add(tranDmgItem);
                }
            }
            ValueHolder[] damageItemsVao = new ValueHolder[unitDmgsItems.size()];
            int i = 0;
            for (UnitEquipDamageItem item : unitDmgsItems) {
                // Each item becomes a value object carrying the unit damage event fields.
                ValueObject valueObject = item.getValueObject(UnitField.UNIT_DAMAGE_EVENT_FIELDS);
                damageItemsVao[i] = valueObject;
                // Keep the damage item gkey on the value object
                valueObject.setFieldValue(InventoryField.DMGITEM_GKEY, item.getDmgitemGkey());
                i++;
            }

            return damageItemsVao;
        }
        // When the unit has no damage items, the transaction's own items are used, or an empty
        // array when it has none either.
        return inTranDamages != null ? inTranDamages.cloneDamages().getDmgsDamageItemsVao() : new ValueHolder[0];
    }

    @Nullable
    private UnitEquipment getChassis(TruckTransaction inTran){
		UnitEquipment ue = null;
        if (inTran.getTranChassis() == null) {
            LOGGER.debug("Transaction has no chassis returning null");
            return ue;
        }
        UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
        Chassis chs = inTran.getTranChassis();
        ue = uf.findActiveUeUsingEqInAnyRole(ContextHelper.getThreadOperator(), ContextHelper.getThreadComplex(), chs);
        LOGGER.debug("Returning Chassis UnitEquipment " + ue);
        return ue;
    }

	private static final Logger LOGGER = Logger.getLogger(ApplyYardInspectionToTran.class);
}
