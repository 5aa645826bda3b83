/*
 * Builds bill BL-1's item 1 directly through the cargo model and places lots in the yard or on a
 * truck visit. It then drives DB and RB gates, by request or through the gate screen, and checks
 * lot quantities, transaction links, the break-bulk unit's position and the recorded damage. Each
 * test has its own helper and therefore its own launcher and stored data.
 */
package com.talbero.road.business.adaptor.breakbulk;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.cargo.business.model.CargoLotBulk;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.business.adaptor.GateTaskTestSupport;
import com.talbero.road.business.model.TruckTransaction;

import junit.framework.TestCase;

/**
 * Break-bulk cargo at the gate. A gate whose deliver-break-bulk stage runs RejectCargoRequestedNotFound,
 * RejectCargoRequestedNotInYard, LoadBreakBulkCargoOnTruck and PlaceBreakBulkOnTruck: of bill BL-1's item 1, 10 pieces
 * lying in the yard, a truck picks up 4 (6 stay in the yard lot, 4 go in a break-bulk unit on the truck); asking for
 * 12 is rejected. A gate whose receive-break-bulk stage runs RejectCargoUnloadNotComplete rejects a truck that unloads
 * only 6 of its 10 pieces. Through the gate screen, a gate whose receive-break-bulk form takes the yard position and the
 * cargo damages runs UnloadBreakBulkCargoFromTruck and ApplyCargoDamages: 4 of the truck's 10 pieces go to yard lot B2,
 * which gets the damage.
 */
public class BreakbulkTasksTest extends TestCase {

    public void testCargoIsDeliveredFromTheYardAndUnloadedWhole() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // The 10-piece lot is given a yard position before any request, so the yard checks can
        // find it.
        CargoLotBulk lot = CargoLotBulk.createCargoLot(item(), null, 10D, true);
        BillOfLading bl = lot.getLotBlitemInbound().getBlitemBl();
        // Slot A1 of the first stored yard; get(0) throws if no yard is stored.
        lot.updateLotPosition(LocPosition.createYardPosition((Yard) HibernateApi.getInstance().findEntitiesByName("Yard").get(0),
                "A1", null, null, true));
        // Both gates are imported before any visit, and only their ingates have tasks.
        gate.importGate("GDB", "DB", "RejectCargoRequestedNotFound RejectCargoRequestedNotInYard LoadBreakBulkCargoOnTruck "
                + "PlaceBreakBulkOnTruck", null);
        gate.importGate("GRB", "RB", "RejectCargoUnloadNotComplete", null);

        gate.createVisit("GDB", "TRK-B1", "601");
        // The delivery names this lot by unit-id and asks for 4 of its 10 pieces.
        String ok = gate.submit("GDB", "ingate", "TRK-B1", "601", delivery("4", lot.getLotId()));
        assertTrue(gate.output(), ok.contains("status=\"OK\""));
        // The visit holds exactly one transaction, so the iterator's first element is that
        // transaction.
        TruckTransaction tran = (TruckTransaction) GateTaskTestSupport.visit("TRK-B1").getTvdtlsTruckTrans().iterator().next();
        assertSame(bl, tran.getTranBl());
        // The same lot object now reports 10 - 4 = 6 pieces.
        assertEquals(6D, lot.getLotQuantity());
        // The transaction's unit id names a separate lot that holds the 4 moved pieces.
        CargoLot truckLot = CargoLot.findCargoLotById(tran.getTranUnitId());
        assertEquals(4D, truckLot.getLotQuantity());
        assertEquals(4D, tran.getTranBlItemQtyMoved());
        assertSame(tran.getTranUnit(), truckLot.getLotGoods().getGdsUnit());
        // The truck's carrier visit is ARRIVED, and the break-bulk unit's current position is that
        // carrier visit, so it sits on the truck.
        assertEquals(CarrierVisitPhaseEnum.ARRIVED, tran.getTranTruckVisit().getCvdCv().getCvVisitPhase());
        assertEquals(tran.getTranTruckVisit().getCvdCv().getCvId(), tran.getTranUnit().findCurrentPosition().getPosLocId());

        // a lot of the item that is not yet anywhere is no yard lot: 12 are still more than the yard's 6
        CargoLotBulk.createCargoLot(lot.getLotBlitemInbound(), null, 3D, true);
        gate.createVisit("GDB", "TRK-B2", "602");
        // No unit-id is sent, so only the bill-of-lading element identifies the cargo. Even adding
        // the 3 unplaced pieces, 6 + 3 = 9 is still short of 12.
        String tooMany = gate.submit("GDB", "ingate", "TRK-B2", "602", delivery("12", null));
        assertTrue(tooMany, tooMany.contains("message-id=\"GATE__CARGO_ITEM_REQUESTED_QTY_NOT_FOUND\""));

        gate.createVisit("GRB", "TRK-B3", "603");
        // Declaring 10 pieces but moving only 6 leaves 4 on the truck.
        String part = gate.submit("GRB", "ingate", "TRK-B3", "603", "<truck-transaction tran-type=\"RB\" line-id=\"LINE1\">"
                + "<cargo item-quantity=\"10\" item-move-quantity=\"6\"/></truck-transaction>");
        assertTrue(part, part.contains("message-id=\"GATE__ERROR_CANNOT_PROCEED_WITH_LOTS_ON_TRUCK\""));
    }

    public void testTheGateScreenUnloadsCargoIntoTheYardWithItsDamages() throws Exception {
        GateTaskTestSupport gate = new GateTaskTestSupport();
        // These five ids become editable fields of the RB ingate form, which the screen events
        // below fill in.
        gate.importGate("GUB", "RB", "UnloadBreakBulkCargoFromTruck ApplyCargoDamages", null,
                "tranBlItem tranBlItemQty tranBlItemQtyMoved tranBlItemYardPos tTranCrgDmgVao");
        gate.createVisit("GUB", "TRK-B4", "604");
        // The visit exists first, so the lot can be positioned on the visit's carrier visit, which
        // means on the truck.
        CargoLotBulk truckLot = CargoLotBulk.createCargoLot(item(), null, 10D, true);
        truckLot.updateLotPosition(LocPosition.createLocPosition(GateTaskTestSupport.visit("TRK-B4").getCvdCv(), null, null));

        // The events run in order: choose entry 1 of the type dropdown, fill the bill item, the
        // quantities, slot B2 and a damage of 2 wet pieces, then save.
        gate.screen("ulc:gate", "GUB", "ingate", "TRK-B4", "select:transactionTypeDropdown=1",
                "set:tranBlItem=BlItem:1", "set:tranBlItemQty=10", "set:tranBlItemQtyMoved=4", "set:tranBlItemYardPos=B2",
                "set:tTranCrgDmgVao=CargoDamage[crgdmgDescription=wet;crgdmgQuantity=2]", "click:SAVE_TRANSACTION");
        // 10 - 4 = 6 pieces stay on the truck lot.
        assertEquals(gate.output(), 6D, truckLot.getLotQuantity());
        TruckTransaction tran = (TruckTransaction) GateTaskTestSupport.visit("TRK-B4").getTvdtlsTruckTrans().iterator().next();
        CargoDamage damage = (CargoDamage) tran.getTranCrgDmg().iterator().next();
        // The new yard lot is reached through the damage record instead of by searching lots.
        CargoLot yardLot = (CargoLot) damage.getCrgdmgCrgLot();
        assertEquals("B2", yardLot.getLotPosition().getPosSlot());
        assertEquals(4D, yardLot.getLotQuantity());
        assertEquals("wet", damage.getCrgdmgDescription());
        // The damage must name the same bill item as the lot it was unloaded from.
        assertSame(truckLot.getLotBlitemInbound(), damage.getCrgdmgBlItem());
    }

    /**
     * @return item 1 of line LINE1's import bill BL-1 (made at the first call)
     */
    private static BlItem item() {
        BillOfLading bl = BillOfLading.findOrCreateBillOfLading("BL-1", LineOperator.findLineOperatorById("LINE1"),
                UnitCategoryEnum.IMPORT, null, DataSourceEnum.TESTING);
        FieldChanges item = new FieldChanges();
        item.setFieldChange(InventoryCargoField.BLITEM_NBR, "1");
        return BlItem.createBlItem(bl, null, null, true, item);
    }

    private static String delivery(String inQuantity, String inLotId) {
        // delivery("4", id) gives item-move-quantity="4" plus unit-id. A null lot id leaves out
        // unit-id.
        return "<truck-transaction tran-type=\"DB\"><cargo item-move-quantity=\"" + inQuantity + "\""
                + (inLotId == null ? "" : " unit-id=\"" + inLotId + "\"") + ">"
                + "<bill-of-lading nbr=\"BL-1\" line-id=\"LINE1\" bl-item-nbr=\"1\"/></cargo></truck-transaction>";
    }
}
