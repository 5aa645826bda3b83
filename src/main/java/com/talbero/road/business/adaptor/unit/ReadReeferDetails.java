/*
 * Fills empty reefer requirement fields on the truck transaction (CO2, O2, humidity, temperature,
 * vent setting and vent unit) from the goods of the equipment's preadvised unit, so the truck
 * window can show them. A field is copied only when the holder records no change to it and the
 * transaction value is still null, so values the user entered or scanned are kept. When there is
 * no transaction, equipment, unit, goods or reefer requirements, the transaction is left
 * untouched.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.business.Roastery;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Java bean to read and set reefer requirements from preadvised unit on the truck transaction.
 * Reefer requirements from truck transaction are used to display reefer details on truck window.
 *
 */

public class ReadReeferDetails extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "readReeferDetails";

    @Override
    public void execute(TransactionAndVisitHolder inTvHolder) {
        TruckTransaction inTran = inTvHolder.getTran();
        // Stays null unless a unit is found below, which makes the rest of the method a no-op.
        Unit preadvisedUnit = null;
        if (inTran != null) {
            Equipment eq = inTran.getEquipment();
            if (eq != null) {
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(),
                        eq);
                // With no preadvised UFV, only an RI transaction falls back to its own unit; for
                // any other subtype the result is null and nothing is copied.
                preadvisedUnit = ufv == null
                        ? ((TranSubTypeEnum.RI.equals(inTran.getTranSubType())) ? inTran.getTranUnit() : null)
                        : ufv.getUfvUnit();
            }
        }
        if (preadvisedUnit != null) {
            //UDF Goods can be null.
            ReeferRqmnts reeferRqmnts = preadvisedUnit.ensureGoods() != null ?
                    preadvisedUnit.ensureGoods().getGdsReeferRqmnts() : null;
            // Requirements may be absent even when goods exist, for example on a non-reefer unit,
            // so each copy below is guarded by this check.
            if(reeferRqmnts != null){
                //Set reefer requirement from UDF Goods to truck transaction when transaction has no reefer details
                //scanned in user.
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_CO2_REQUIRED) && inTran.getTranCo2Required() == null){
                    inTran.setTranCo2Required(reeferRqmnts.getRfreqCO2Pct());
                }
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_O2_REQUIRED) && inTran.getTranO2Required() == null){
                    inTran.setTranO2Required(reeferRqmnts.getRfreqO2Pct());
                }
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_HUMIDITY_REQUIRED) && inTran.getTranHumidityRequired() == null){
                    inTran.setTranHumidityRequired(reeferRqmnts.getRfreqHumidityPct());
                }
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_TEMP_REQUIRED) && inTran.getTranTempRequired() == null){
                    inTran.setTranTempRequired(reeferRqmnts.getRfreqTempRequiredC());
                }
                // Vent setting and vent unit are checked separately, so one can come from the
                // goods while the other keeps the user's value.
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_VENT_REQUIRED) && inTran.getTranVentRequired() == null){
                    inTran.setTranVentRequired(reeferRqmnts.getRfreqVentRequired());
                }
                if(!inTvHolder.containsFieldChange(RoadField.TRAN_VENT_UNIT) && inTran.getTranVentUnit() == null){
                    inTran.setTranVentUnit(reeferRqmnts.getRfreqVentUnit());
                }
            }
        }
    }
}
