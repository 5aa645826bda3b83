/*
 * Links each cargo damage recorded on a truck transaction to the transaction's BL item and to one
 * of that item's cargo lots. For the DB sub type, the lot is the one whose position equals the
 * truck visit's carrier visit position. For the RB sub type, it is the one at the yard position
 * submitted under TRAN_BL_ITEM_YARD_POS. When no lot matches, a severe message is added for each
 * damage instead of setting its fields. Nothing happens without a transaction, without a BL item,
 * with an item that has no lots, or for other sub types.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * DEScription: This class is use to attach cargo lot and Bl item value to cargo damage in transaction
 */
public class ApplyCargoDamages extends BaseGateTaskAdaptor {
	public static final String BEAN_ID = "applyCargoDamages";

	@Override
	public void execute(final TransactionAndVisitHolder inOutDao) throws BizViolation {
		final TruckVisitDetails tv = inOutDao.getTv();
		final TruckTransaction tran = inOutDao.getTran();
		Long truckLotGkey = null;
		Long yardLotGkey = null;
		Long blItemGkey = null;

		//Attach cargo lot and Bl item value to cargo damage on transaction
		if (tran != null) {
			// The BL item must have at least one lot, because the lot to attach is chosen only
			// from the item's own lots.
			BlItem blItem = tran.getTranBlItem();
			//If no BlItem or no cargo lots for it found on Transaction, return
			if (blItem == null || blItem.getBlitemLots() == null || blItem.getBlitemLots().isEmpty()) {
				return;
			}
			blItemGkey = blItem.getBlitemGkey();
			if (TranSubTypeEnum.DB.equals(tran.getTranSubType())) {
				CarrierVisit tranCv = tv.getCvdCv();
				// The lot search compares against a position on the truck visit's carrier visit
				// with no further detail, so a lot matches only if its stored position is equal to
				// exactly this object.
				LocPosition truckPos = LocPosition.createLocPosition(tranCv, null, null);
				Set<CargoLot> blLots = blItem.getBlitemLots();
				for (CargoLot lot : blLots) {
					if ((lot.getLotPosition() != null) && lot.getLotPosition().equals(truckPos)) {
						truckLotGkey = lot.getLotGkey();
						// The first matching lot wins; if several lots share the truck position,
						// the others are never attached.
						break;
					}
				}
				//Attach cargo lot and bl_item to each Cargo damage
				if (blItemGkey != null && tran.getTranCrgDmg() != null) {
					Iterator<CargoDamage> itr = tran.getTranCrgDmg().iterator();
					while (itr.hasNext()) {
						CargoDamage crgDmg = itr.next();
						if (truckLotGkey != null) {
							crgDmg.setFieldValue(InventoryCargoField.CRGDMG_CRG_LOT, truckLotGkey);
							crgDmg.setFieldValue(InventoryCargoField.CRGDMG_BL_ITEM, blItemGkey);
						} else {
							// The message is added once per damage, so a transaction with three
							// damages and no truck lot collects three identical severe messages.
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_CARGO_DMG_TRUCK_LOT_NOT_FOUND, null, null);
						}
					}
				}
			} else if (TranSubTypeEnum.RB.equals(tran.getTranSubType())) {
				// The yard position is read from the submitted field change held in the workflow
				// holder, and its new value must be a String.
				FieldChange gateYardPosField = (FieldChange) inOutDao.get(RoadBizMetafield.TRAN_BL_ITEM_YARD_POS);
				Set<CargoLot> blLots;
				String gateYardPos = null;
				if (gateYardPosField != null) {
					gateYardPos = (String) gateYardPosField.getNewValue();
				}
				if (gateYardPos != null) {
					// The yard position is built in the current thread's yard, so a lot matches
					// only if its position was created in the same way.
					LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), gateYardPos, null, null, Boolean.TRUE);
					blLots = blItem.getBlitemLots();
					for (CargoLot lot : blLots) {
						if ((lot.getLotPosition() != null) && lot.getLotPosition().equals(yardPos)) {
							yardLotGkey = lot.getLotGkey();
							break;
						}
					}
				}
				//Attach cargo lot and bl_item to each Cargo damage
				if (blItemGkey != null && tran.getTranCrgDmg() != null) {
					Iterator<CargoDamage> itr = tran.getTranCrgDmg().iterator();
					while (itr.hasNext()) {
						CargoDamage crgDmg = itr.next();
						if (yardLotGkey != null) {
							crgDmg.setFieldValue(InventoryCargoField.CRGDMG_CRG_LOT, yardLotGkey);
							crgDmg.setFieldValue(InventoryCargoField.CRGDMG_BL_ITEM, blItemGkey);
						} else {
							// As in the DB branch, this is one severe message per damage when no
							// lot is found at the submitted yard position, including when no yard
							// position was submitted at all.
							RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_CARGO_DMG_YARD_LOT_NOT_FOUND, null, null);
						}
					}
				}
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(ApplyCargoDamages.class.getName());
}
