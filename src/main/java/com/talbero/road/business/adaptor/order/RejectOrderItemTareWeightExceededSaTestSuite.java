/*
 * Checks the gate task that rejects a container whose tare weight is above the maximum tare on its
 * equipment delivery order item. The test first purges and rebuilds an empty storage container
 * with a 6500 kg tare in yard 1111, plus an order and a 2200-type order item, and then ends that
 * session. Each of three later transactions builds a delivery transaction for that unit and order
 * with a different item maximum, runs the task, and asserts on the collected messages. setUp must
 * run first so that the task bean is loaded.
 */
package com.talbero.road.business.adaptor.order;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * 
 * Title: Test order item tare exceeded
 * 
 * 
 */
public class RejectOrderItemTareWeightExceededSaTestSuite extends AbstractRoadBusinessTasksTestCase{

    

    public RejectOrderItemTareWeightExceededSaTestSuite(String inS) {
        super(inS);
    }


    public void setUp() throws Exception {
       super.setUp();
       // The task is looked up as a bean only after the base setup has run, and every case in the
       // test calls it through this field.
       _task = (RejectOrderItemTareWeightExceeded) Roastery.getBean("rejectOrderItemTareWeightExceeded");
    }
    
    
    public void testRejectOrderItemTareWeightExceeded() throws Exception {
        // Empty storage unit whose container tare is checked against the EDO order item's maximum tare weight
        final String CTR_ID_1 = "MSCU4291101";

        
        // Purging units for this container id in a separate transaction first means the test
        // starts without units left over from earlier runs.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                purgeUnitsByEqId(CTR_ID_1);

            }
        });

        
        startHibernateAtYard1111();
        
        ScopedBizUnit line = LineOperator.findOrCreateLineOperator("POPEYE");

        Container ctr = Container.findOrCreateContainer(CTR_ID_1, "2200", DataSourceEnum.TESTING);
        // This 6500 kg tare is copied onto every later transaction and is the value compared
        // against the item maximum in each case.
        ctr.updateEqTareWtKg(6500D);
        setEqOperator(ctr, line, DataSourceEnum.TESTING);
        UnitFacilityVisit ufv = createInYardUfv(ctr);
        Unit unit = null;
        Serializable unitGkey = null;
        

        // If no visit or unit comes back, unitGkey stays null, and that null is what the later
        // callbacks pass to Unit.hydrate.
        if (ufv != null){
            unit = ufv.getUfvUnit();
            if (unit != null){
                unit.updateCategory(UnitCategoryEnum.STORAGE);
                unit.updateFreightKind(FreightKindEnum.MTY);
                unitGkey = unit.getUnitGkey();
                
            }            
        }
        
        EquipmentDeliveryOrder edo = createEDO(EDO_NBR);
        // The item is for 100 pieces of the same 2200 type as the container; its maximum tare is
        // set separately inside each later transaction.
        EquipmentOrderItem eqoi = createOrderItem(edo, new Long(100), EquipType.findEquipType("2200"));

        
        // The setup session ends here; edo, eqoi and ctr are still used by the later callbacks,
        // while the unit is reloaded from its key in each one.
        endHibernate();
        
        final String SOME_TRKC_ID = "TRI01";
        
        // unitGkey is assigned twice, so it is not effectively final; the anonymous callbacks can
        // only capture this single-assignment copy.
        Serializable tranUnitGkey = unitGkey;
        
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {


            protected void doInTransaction(){
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(
                        SOME_TRKC_ID, "TLN01");

        
                TruckTransaction tran = tvh.getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);
                Unit unit = (Unit) Unit.hydrate(tranUnitGkey); 
                tran.setTranUnit(unit);
                tran.setTranEqo(edo);
                // Case 1: a maximum of 5000 kg against the 6500 kg tare, so the task is expected
                // to report that the tare exceeds the order item's maximum.
                eqoi.updateTareWeightMax(5000D);
                tran.setTranEqoItem(eqoi);
                tran.setTranCtrTareWeight(ctr.getEqTareWeightKg());
                
                _task.execute(tvh);
            }
            
        });
        
        assertResponseFailed(mc, RoadPropertyKeys.GATE__CTR_TARE_WEIGHT_EXCEEDS_ORDER_ITEM_TARE_WT);
        
        
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {


            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(
                        SOME_TRKC_ID, "TLN07");

                TruckTransaction tran = tvh
                        .getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);
                Unit unit = (Unit) Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);
                tran.setTranEqo(edo);
                // Case 2: the item has no maximum, and the test expects the transaction to pass.
                eqoi.updateTareWeightMax(null);
                tran.setTranEqoItem(eqoi);
                tran.setTranCtrTareWeight(ctr.getEqTareWeightKg());
        
                _task.execute(tvh);
            }
            
        });
        
        assertTrueResponseSuccess(mc);
        
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {


            protected void doInTransaction() {
                TransactionAndVisitHolder tvh = getBasicTranVisitHolder(
                        SOME_TRKC_ID, "TLN07");

                TruckTransaction tran = tvh
                        .getTran();
                tran.setTranSubType(TranSubTypeEnum.DM);
                Unit unit = (Unit) Unit.hydrate(tranUnitGkey);
                tran.setTranUnit(unit);
                tran.setTranEqo(edo);
                // Case 3: the maximum equals the tare (6500 = 6500) and is expected to pass, so
                // only a tare strictly above the maximum counts as exceeding it.
                eqoi.updateTareWeightMax(6500D);
                tran.setTranEqoItem(eqoi);
                tran.setTranCtrTareWeight(ctr.getEqTareWeightKg());
        
                _task.execute(tvh);
            }
            
        });
        
        assertTrueResponseSuccess(mc);
        
    }
                

    /**
     * Gets the order for the given number under line POPEYE with shipper SHIPPER, passing null as
     * the third argument. A BizViolation is rethrown through BizFailure.wrap, so the helper
     * declares no checked exception.
     */
    private EquipmentDeliveryOrder createEDO(String inEDONbr){

        LOGGER.info("*****  Create EDO " + inEDONbr);
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("POPEYE");
        Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");
        try {

            // need a customer and a consignee/shipper
            EquipmentDeliveryOrder edo =
                    EquipmentDeliveryOrder.findOrCreateEdo(
                            inEDONbr, lineOp, null, shpr.getBzuId());

            return edo;

        } catch (BizViolation bizv) {
            throw BizFailure.wrap(bizv);
        }
    }


    private EquipmentOrderItem createOrderItem(EquipmentDeliveryOrder inEdo, Long inQty, EquipType inEqtype){
        LOGGER.info("*****  Create EDO Order Item ");
        return EquipmentOrderItem.findOrCreateOrderItem(inEdo, inQty, inEqtype);
    }
    
    
    
    private String EDO_NBR = "EDOTEST";
    private RejectOrderItemTareWeightExceeded _task;
    
    private static final Logger LOGGER = Logger.getLogger(RejectOrderItemTareWeightExceededSaTestSuite.class);
}
