/*
 * Keeps a gate transaction's bundled equipment in step with its unit's payload. First, each bundle
 * entry that has a number is found or created as equipment, attached to the unit as PAYLOAD, given
 * cloned damages and assigned an owner and operator. Next, when the holder flag
 * detachRemovedBundles is true, payload equipment no longer listed in the bundle is detached into
 * a new unit. Last, the transaction's bundled flag, and optionally its gross weight, are refreshed
 * from the unit. A BizViolation for one entry is appended to the exception chain, and the
 * remaining entries are still processed.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.InventoryCargoUtils;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class AttachBundle extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) {
		TruckTransaction tran = inOutDao.getTran();
		Unit tranUnit = tran.getTranUnit();
		if ((tran.getTranBundle() != null) && (tranUnit != null) && !tran.getTranBundle().isEmpty()) {
			// The copy into a TreeSet makes entries run in their natural sort order.
			Set<TruckTransactionBundle> tranBundle = new TreeSet<TruckTransactionBundle>(tran.getTranBundle());
			for (TruckTransactionBundle tranBundledEq : tranBundle) {
				if (tranBundledEq.getTranbundleNbr() != null) {
					try {
						// An entry with no equipment type inherits the transaction's type.
						// findOrCreateBundledEquipment reads that type to choose which kind of
						// equipment to create.
						if (tranBundledEq.getTranbundleEquipType() == null) {
							tranBundledEq.setTranbundleEquipType(tran.getTranEquipType());
						}
						Equipment eq = findOrCreateBundledEquipment(tranBundledEq);
						GateTaskHelper.attachEquipmentToUnit(tranUnit, eq, EqUnitRoleEnum.PAYLOAD);
						if ((eq != null) && (tranBundledEq.getTranbundleDmg() != null)) {
							RoadBizUtil.cloneDamages(tranUnit, eq, tranBundledEq.getTranbundleDmg());
						}
						setOwnerAndOperator(tran, eq);
					} catch (BizViolation bizViolation) {
						RoadBizUtil.appendExceptionChain(bizViolation);
					}
				}
			}
		}
		ArrayList<String> payloadList = null;
		if (inOutDao.isTrue("detachRemovedBundles") && tranUnit != null) {
			// These are the ids from getNonDetatchedBundleUnit, which are compared below against
			// the bundle numbers on the transaction.
			payloadList = RoadManagerUtil.getNonDetatchedBundleUnit(tranUnit);
			ArrayList<String> tranBdlIdAL = new ArrayList<String>();

			if ((tran.getTranBundle() != null) && !tran.getTranBundle().isEmpty()) {
				Set<TruckTransactionBundle> tranBundle = new TreeSet<TruckTransactionBundle>(tran.getTranBundle());
				for (Iterator<TruckTransactionBundle> it = tranBundle.iterator(); it.hasNext();) {
					TruckTransactionBundle truckTransactionBundle = it.next();
					tranBdlIdAL.add(truckTransactionBundle.getTranbundleNbr());
				}

			}

			// Example: the unit's payload holds A and B, but the transaction lists only A. B's
			// UnitEquipment is found by full equipment id and detached into a new unit, while A
			// stays.
			for (String unitBdlId : payloadList) {
				if (!tranBdlIdAL.contains(unitBdlId)) {
					try {
						Set ueSet = tranUnit.getUnitUeSet();
						for (Object ueInSet : ueSet) {
							UnitEquipment ue = (UnitEquipment) ueInSet;
							if (unitBdlId.equals(ue.getUeEquipment().getEqIdFull())) {
								InventoryCargoUtils.detachAndCreateNewUnit(ue.getUeGkey(), ue);
								// Only the first UnitEquipment whose id matches is detached.
								break;
							}
						}
					} catch (BizViolation inBizViolation) {
						RoadBizUtil.appendExceptionChain(inBizViolation);
					}
				}
			}
		}
		if (tranUnit != null) {
			// The list is recomputed after any detaching, so the flag reflects the unit's final
			// payload. An empty list sets the flag to FALSE.
			payloadList = RoadManagerUtil.getNonDetatchedBundleUnit(tranUnit);
			if (payloadList.isEmpty()) {
				tran.setTranIsBundled(Boolean.FALSE);
			} else {
				tran.setTranIsBundled(Boolean.TRUE);
			}
			// When INCLUDE_PAYLOAD_WEIGHT is on, the transaction's gross weight is set to the
			// unit's combined goods and container weight.
			boolean includePayLoadWeight = InventoryConfig.INCLUDE_PAYLOAD_WEIGHT.isOn(ContextHelper.getThreadUserContext());
			if (includePayLoadWeight) {
				tran.setTranCtrGrossWeight(tranUnit.getUnitGoodsAndCtrWtKg());
			}
		}

	}

	@Nullable
	private Equipment findOrCreateBundledEquipment(TruckTransactionBundle inBundledEq) throws BizViolation {
		Equipment eq = Equipment.findEquipment(inBundledEq.getTranbundleNbr());
		if (eq == null) {
			if (EquipClassEnum.CHASSIS.equals(inBundledEq.getTranbundleEquipType().getEqtypClass())) {
				eq = Chassis.createChassis(inBundledEq.getTranbundleNbr(), inBundledEq.getTranbundleEquipType().getEqtypId(), DataSourceEnum.IN_GATE);
			} else if (EquipClassEnum.CONTAINER.equals(inBundledEq.getTranbundleEquipType().getEqtypClass())) {
				eq = Container.findOrCreateContainer(inBundledEq.getTranbundleNbr(), inBundledEq.getTranbundleEquipType().getEqtypId(),
						DataSourceEnum.IN_GATE);
			} else if (EquipClassEnum.ACCESSORY.equals(inBundledEq.getTranbundleEquipType().getEqtypClass())) {
				eq = Accessory.createAccessory(inBundledEq.getTranbundleNbr(), inBundledEq.getTranbundleEquipType().getEqtypId(), DataSourceEnum.IN_GATE);
			}
		}

		return eq;
	}

	/**
	 * Takes the container or chassis parties from the transaction, depending on the class of the
	 * unit's primary equipment. The owner falls back to the operator, and each falls back to the
	 * "UNK" business unit. A value on the equipment is upgraded only if it is missing or "UNK" and
	 * the candidate is not "UNK". For example, an "UNK" operator with transaction operator X
	 * becomes X.
	 */
	private void setOwnerAndOperator(TruckTransaction inTran, Equipment inEq) {
		ScopedBizUnit eqOperator = null;
		ScopedBizUnit eqOwner = null;
		if (EquipClassEnum.CONTAINER.equals(inTran.getTranUnit().getPrimaryEq().getEqClass())) {
			eqOperator = inTran.getTranCtrOperator();
			eqOwner = (inTran.getTranCtrOwner() != null) ? inTran.getTranCtrOwner() : inTran.getTranCtrOperator();
		} else {
			eqOperator = inTran.getTranChsOperator();
			eqOwner = (inTran.getTranChsOwner() != null) ? inTran.getTranChsOwner() : inTran.getTranChsOperator();
		}
		if (eqOwner == null) {
			eqOwner = ScopedBizUnit.findEquipmentOwner("UNK");
		}
		if (eqOperator == null) {
			eqOperator = ScopedBizUnit.findEquipmentOperator("UNK");
		}
		if ((inEq != null) && ((inEq.getEquipmentOperator() == null) || "UNK".equals(inEq.getEquipmentOperatorId()))
				&& !"UNK".equals(eqOperator.getBzuId())) {
			EquipmentState.upgradeEqOperator(inEq, eqOperator, DataSourceEnum.IN_GATE);
		}
		if ((inEq != null) && ((inEq.getEquipmentOwner() == null) || "UNK".equals(inEq.getEquipmentOwnerId()))
				&& !"UNK".equals(eqOwner.getBzuId())) {
			EquipmentState.upgradeEqOwner(inEq, eqOwner, DataSourceEnum.IN_GATE);
		}
	}

	public static final String BEAN_ID = "attachBundle";
}
