package com.talbero.road.business.adaptor.unit;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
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
import org.jetbrains.annotations.Nullable;

public class ReadUnitDamages extends BaseGateTaskAdaptor implements
                GateConfigurationParameterConstants {
	
	private static final String YES = "YES";
	private static final String NO = "NO";
    public static final String  BEAN_ID = "readUnitDamages";
	
	@Override

	public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
		TruckTransaction tran = inDao.getTran();
		if (tran != null) {
			Unit unit = tran.getTranUnit();
			if (unit == null) { 
				return;
			}
			// The transaction's container damage is always replaced; it becomes null when the flag
			// is off and the unit has no damages.
			tran.setTranCtrDmg(getDamagesClone(unit,tran,inDao));
		}
	}

	@Nullable
    private UnitEquipDamages getDamagesClone(UnitEquipment inUe, TruckTransaction inTran) {
		UnitEquipDamages damages = null;
		if (inUe != null && inUe.getUeDamages() != null) {
			//create cloned damages;
			damages = inUe.getUeDamages().cloneDamages(inTran);
			//save cloned damages
			Roastery.getHibernateApi().save(damages);
		}
		return damages;
	}
	
	@Nullable
    private UnitEquipDamages getDamagesClone(Unit inUnit,TruckTransaction inTran,TransactionAndVisitHolder inDao) {
		UnitEquipDamages damages = null;
		// With the flag set, damages already on the transaction are merged with the unit's, and
		// the merged set is cloned and saved.
		if (inDao.isTrue("retainTranDamages")) {  // to keep new damages details if both new and old preAdvice damages found
			ValueHolder[] eqDamageItems = mergeWithUnitEquipmentDamages(inUnit,inTran.getTranCtrDmg());
			damages = new UnitEquipDamages();
			damages.setDmgsDamageItemsVao(eqDamageItems);
			damages = damages.cloneDamages(inTran);
			//save merged cloned damages
			Roastery.getHibernateApi().save(damages);
		} else if (inUnit.getUnitDamages() != null) {
			damages = inUnit.getUnitDamages().cloneDamages(inTran);
			//save cloned damages
			Roastery.getHibernateApi().save(damages);
		}
		
		return damages;
	}
	
	//To merge new damages of unit and truck transaction
	private static ValueHolder[] mergeWithUnitEquipmentDamages (Unit inUnit, UnitEquipDamages inTranDamages) {
		// A unit damages record with no items counts as no damages.
		if (inUnit.getUnitDamages() != null && !CollectionUtils.isEmpty(inUnit.getUnitDamages().getDmgsItems())) {
			if (inTranDamages == null) {
				// The unit's damages are cloned so that adding transaction items never changes the
				// unit's own list.
				return inUnit.getUnitDamages().cloneDamages().getDmgsDamageItemsVao();
			}
			List<UnitEquipDamageItem> unitDmgsItems = inUnit.getUnitDamages().cloneDamages().getDmgsItems();
			List<UnitEquipDamageItem> tranDmgsItems = inTranDamages.cloneDamages().getDmgsItems();
			for (UnitEquipDamageItem tranDmgItem : tranDmgsItems) {
				//unit equipment doesn't can have damage information with same component, type and severity
				//If truck transaction has damage information with same component as unit equipment but type and severity is different - add the new damages information to unit equipment
				//if truck transaction has damage information with same component, type, severity - consider as duplicate damage information
				Boolean isSameDmgItem = false;
				// Items match only when component, type and severity all agree, and two nulls
				// count as equal. Example: unit has door/dent/minor; transaction has
				// door/dent/minor and door/hole/major; the result is door/dent/minor then
				// door/hole/major.
				for (UnitEquipDamageItem unitEquipDamageItem : unitDmgsItems) {
					if(ObjectUtils.equals(tranDmgItem.getDmgitemComponent(),unitEquipDamageItem.getDmgitemComponent()) &&
						ObjectUtils.equals(tranDmgItem.getDmgitemType(),unitEquipDamageItem.getDmgitemType()) &&
						ObjectUtils.equals(tranDmgItem.getDmgitemSeverity(),unitEquipDamageItem.getDmgitemSeverity())) {
						isSameDmgItem = true;
						break;
					}
				}
				if(!isSameDmgItem) {
					unitDmgsItems.add(tranDmgItem);
				}
			}
			ValueHolder [] damageItemsVao = new ValueHolder [unitDmgsItems.size()];
			int i =0;
			for (UnitEquipDamageItem item: unitDmgsItems) {
			    ValueObject valueObject = item.getValueObject(UnitField.UNIT_DAMAGE_EVENT_FIELDS);
			    damageItemsVao[i] = valueObject;
			    // Each value object also gets the item's gkey.
			    valueObject.setFieldValue(InventoryField.DMGITEM_GKEY, item.getDmgitemGkey());
				i ++;
			}
			return damageItemsVao;
		} else if(inTranDamages != null) {
			return inTranDamages.cloneDamages().getDmgsDamageItemsVao();
		}
		// With damages on neither side, an empty array is returned, so the new damages record has
		// no items.
		return new ValueHolder[0];
	}
}
