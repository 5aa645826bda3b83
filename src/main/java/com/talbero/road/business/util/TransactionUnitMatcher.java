/*
 * Assigns container and bare-chassis numbers to truck transactions, marking each assignment as
 * auto-assigned. clearAssignedUnits blanks numbers for one equipment class. matchByEqId keeps
 * numbers already entered or pre-assigned, taking them out of a map of equipment id to chassis
 * number, and collects the rest into an outstanding list. The matchOrder/characteristics and
 * random matchers take such a list and pair transactions with unit holders, either by order-item
 * conformance or by a score from the two scoring methods.
 */
package com.talbero.road.business.util;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.atoms.EqTypeGroupKindEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.UnitOrIdHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class TransactionUnitMatcher {

	private TransactionUnitMatcher() {
		// non-instantiable
	}

	/**
	 * For CONTAINER only container transactions lose both container and chassis numbers; for
	 * CHASSIS only bare-chassis transactions lose the chassis number; any other class changes
	 * nothing.
	 */
	public static void clearAssignedUnits(Set<TruckTransaction> inTransactions, EquipClassEnum inEqClass) {
		for (TruckTransaction tran : inTransactions) {
			if (EquipClassEnum.CONTAINER.equals(inEqClass) && tran.isContainer()) {
				tran.setCtrNbr(null, DataSourceEnum.AUTO_ASSIGNED);
				tran.setChsNbr(null, DataSourceEnum.AUTO_ASSIGNED);
			} else if (EquipClassEnum.CHASSIS.equals(inEqClass) && tran.isBareChassis()) {
				tran.setChsNbr(null, DataSourceEnum.AUTO_ASSIGNED);
			}
		}
	}

	/**
	 * Mutates both arguments: map keys claimed by a transaction are removed, so what stays in the
	 * map is the pool left for others, and unmatched container or bare-chassis transactions are
	 * appended to the outstanding list; transactions of neither kind are skipped.
	 */
	public static void matchByEqId(Set<TruckTransaction> inTransactionsToMatch,
								   Map<String, String> inEqNbrsToAssign,
								   List<TruckTransaction> inOutstandingTransactions) {
		for (TruckTransaction tran : inTransactionsToMatch) {
			if (tran.isContainer()) {
				if (StringUtils.isNotEmpty(tran.getTranCtrNbr())) {
					// Need to remove from list so that unmatched get assigned to leftovers
					inEqNbrsToAssign.remove(tran.getTranCtrNbr());
				} else if (StringUtils.isNotEmpty(tran.getTranCtrNbrAssigned()) &&
						inEqNbrsToAssign.containsKey(tran.getTranCtrNbrAssigned())) {
					// Might be an eq request - if it isn't there then have it compete for leftovers
					tran.setCtrNbr(tran.getTranCtrNbrAssigned(), DataSourceEnum.AUTO_ASSIGNED);
					// A chassis already entered wins; otherwise the map value is used, e.g. map
					// {C1→H7} with C1 pre-assigned and no chassis gives container C1, chassis H7.
					if (StringUtils.isEmpty(tran.getTranChsNbr())) {
						tran.setChsNbr(inEqNbrsToAssign.get(tran.getTranCtrNbrAssigned()), DataSourceEnum.AUTO_ASSIGNED);
					}
					inEqNbrsToAssign.remove(tran.getTranCtrNbrAssigned());
				} else {
					inOutstandingTransactions.add(tran);
				}
			} else if (tran.isBareChassis()) {
				if (StringUtils.isNotEmpty(tran.getTranChsNbr())) {
					// Need to remove from list so that unmatched get assigned to leftovers
					inEqNbrsToAssign.remove(tran.getTranChsNbr());
				} else if (StringUtils.isNotEmpty(tran.getTranChsNbrAssigned()) &&
						inEqNbrsToAssign.containsKey(tran.getTranChsNbrAssigned())) {
					// Might be an eq request - if it isn't there then have it compete for leftovers
					tran.setChsNbr(tran.getTranChsNbrAssigned(), DataSourceEnum.AUTO_ASSIGNED);
					inEqNbrsToAssign.remove(tran.getTranChsNbrAssigned());
				} else {
					inOutstandingTransactions.add(tran);
				}
			}
		}
	}

	public static void matchByOrderOrCharacteristics(Set<UnitOrIdHolder> inUnitsToMatch,
											   		 List<TruckTransaction> inTransactionsToMatch) {
		// Explicit iterators let matched transactions and units be removed while looping.
		Iterator<TruckTransaction> tranItr = inTransactionsToMatch.iterator();
		while (tranItr.hasNext()) {
			TruckTransaction tran = tranItr.next();
			// With an order item, the first unit in set iteration order that conforms is taken,
			// not the best one.
			if (tran.getTranEqoItem() != null) {
				boolean unitSelected = false;
				Iterator<UnitOrIdHolder> itr = inUnitsToMatch.iterator();
				while (itr.hasNext() && !unitSelected) {
					UnitOrIdHolder unitOrId = itr.next();
					if (unitOrId.hasUnit()) {
						Unit unit = unitOrId.getUnit();
						if (eqMatchesOrder(tran, unit)) {
							unitSelected = true;
							tran.setEqNbr(unit.getUnitId(), DataSourceEnum.AUTO_ASSIGNED);
							if (!tran.isBareChassis() && StringUtils.isBlank(tran.getTranChsNbr())) {
								tran.setChsNbr(unitOrId.getOnChassisNbr(), DataSourceEnum.AUTO_ASSIGNED);
							}
							// Removing from both collections stops a unit being handed out twice
							// and leaves only unmatched transactions for later passes.
							itr.remove();
							tranItr.remove();
						}
					}
				}
			} else {
				// Starting at zero means units whose type does not match (score 0) are never
				// picked; strict > keeps the first of equal scores.
				int hiScore = 0;
				UnitOrIdHolder hiScoreHolder = null;
				for (UnitOrIdHolder unitOrId : inUnitsToMatch) {
					if (unitOrId.hasUnit()) {
						int unitScore = scoreTransactionUnitMatch(unitOrId.getUnit(), tran.getTranEquipType(), tran.getTranMaterial(),
								tran.getTranEqGrade(), tran.getTranCtrCondition());
						if (unitScore > hiScore) {
							hiScore = unitScore;
							hiScoreHolder = unitOrId;
						}
					}
				}
				if (hiScoreHolder != null) {
					tran.setEqNbr(hiScoreHolder.getEqId(), DataSourceEnum.AUTO_ASSIGNED);
					if (!tran.isBareChassis() && StringUtils.isBlank(tran.getTranChsNbr())) {
						tran.setChsNbr(hiScoreHolder.getOnChassisNbr(), DataSourceEnum.AUTO_ASSIGNED);
					}
					inUnitsToMatch.remove(hiScoreHolder);
					tranItr.remove();
				}
			}
		}
	}

	/**
	 * Returns the chosen transaction without removing it from the list, or null when none conforms
	 * or scores above zero. Because the loop stops once tranSelected is set, scanning ends at the
	 * first transaction chosen by either test.
	 */
	@Nullable
	public static TruckTransaction matchByOrderOrCharacteristics(Unit inUnitToMatch,
												  				 List<TruckTransaction> inTransactionsToMatch) {
		TruckTransaction tranSelected = null;
		int hiScore = 0;
		Iterator<TruckTransaction> tranItr = inTransactionsToMatch.iterator();
		while (tranItr.hasNext() && tranSelected == null) {
			TruckTransaction tran = tranItr.next();
			if (tran.getTranEqoItem() != null) {
				if (eqMatchesOrder(tran, inUnitToMatch)) {
					tranSelected = tran;
				}
			} else {
				int tranScore = scoreTransactionUnitMatch(inUnitToMatch, tran.getTranEquipType(), tran.getTranMaterial(),
					tran.getTranEqGrade(), tran.getTranCtrCondition());
				if (tranScore > hiScore) {
					hiScore = tranScore;
					tranSelected = tran;
				}

			}
		}
		return tranSelected;
	}

	/**
	 * Conformance is tested by running the order item's validation; a BizViolation means no match
	 * and is not rethrown.
	 */
	private static boolean eqMatchesOrder(TruckTransaction inTran, Unit inUnit) {
		boolean matches;
		try {
			inTran.getTranEqoItem().validateUnitEquipmentConformsToOrderItem(inUnit.getUnitPrimaryUe(), EqTypeGroupKindEnum.DISPATCH);
			matches = true;
		} catch (BizViolation bve) {
			matches = false;
		}
		return matches;
	}

	/**
	 * Pairs by position: the n-th transaction gets the n-th holder in set iteration order, and
	 * transactions beyond the number of holders stay unchanged. Neither collection is modified.
	 */
	public static void matchRandomly(Set<UnitOrIdHolder> inUnitsToMatch, List<TruckTransaction> inTransactionsToMatch) {
		Iterator<UnitOrIdHolder> scanItr = inUnitsToMatch.iterator();
		for (TruckTransaction tran : inTransactionsToMatch) {
			UnitOrIdHolder unitOrId = scanItr.hasNext() ? scanItr.next() : null;
			if (unitOrId != null) {
				String ctrId = unitOrId.getEqId();
				tran.setEqNbr(ctrId, DataSourceEnum.AUTO_ASSIGNED);
				// Chassis is filled only for non-bare-chassis transactions that have no chassis
				// yet.
				if (!tran.isBareChassis() && StringUtils.isBlank(tran.getTranChsNbr())) {
					tran.setChsNbr(unitOrId.getOnChassisNbr(), DataSourceEnum.AUTO_ASSIGNED);
				}
			}
		}
	}

	// Equipment match score, plus one each for a matching (or unspecified) grade and condition
	public static int scoreTransactionUnitMatch(Unit inUnit, EquipType inEqType, EquipMaterialEnum inEqMaterial,
												EquipGrade inEqGrade, EquipCondition inEqCondition) {
		UnitEquipment primaryUe = inUnit.getUnitPrimaryUe();
		Equipment eq = primaryUe.getUeEquipment();
		int score = scoreTransactionEquipmentMatch(eq, inEqType, inEqMaterial);
		// Grade and condition add points only after a type match, so a mismatch stays at 0.
		// Example: type and material match, grade null, condition differs gives 10+1+1+0 = 12.
		if (score > 0) {
			if ((inEqGrade == null) || inEqGrade.equals(inUnit.getUnitPrimaryUe().getUeGradeID())) {
				score++;
			}
			if ((inEqCondition == null) || inEqCondition.equals(inUnit.getUnitPrimaryUe().getUeConditionID())) {
				score++;
			}
		}
		return score;
	}

	public static int scoreTransactionEquipmentMatch(Equipment inEq, EquipType inEqType, EquipMaterialEnum inEqMaterial) {
		int score;
		EquipType eqType = inEq.getEqEquipType();
		// A null requested type, or any difference in nominal length, nominal height or ISO group,
		// scores 0.
		if (inEqType != null && inEqType.getEqtypNominalLength().equals(eqType.getEqtypNominalLength()) &&
							   inEqType.getEqtypNominalHeight().equals(eqType.getEqtypNominalHeight()) &&
				               inEqType.getEqtypIsoGroup().equals(eqType.getEqtypIsoGroup())) {
			score = 10;
			// A null material counts as a match, so the highest result here is 11.
			if (inEqMaterial == null || inEqMaterial.equals(inEq.getEqMaterial())) {
				score++;
			}

		} else {
			score = 0;
		}
		return score;
	}
}
