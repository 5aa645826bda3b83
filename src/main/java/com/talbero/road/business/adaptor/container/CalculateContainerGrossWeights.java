/*
 * Derives the container gross weight for each in-progress RE and RM transaction on a truck visit
 * from the visit's scale weight. execute passes the holder to an inner calculator that takes one
 * snapshot of both transaction sets. The calculator subtracts the truck tare and the tare of each
 * distinct chassis, chassis accessory and container accessory from the scale weight, then shares
 * out the remainder. If the scale weight, the transactions or a required tare is missing, every
 * transaction's container gross weight is set to zero instead. Finally, units take the transaction
 * weight unless they carry a VGM-sourced verified gross weight.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.math3.util.Precision;
import org.apache.log4j.Logger;

public class CalculateContainerGrossWeights extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {
    public static final String BEAN_ID = "calculateContainerGrossWeights";
    private static final Logger LOGGER = Logger.getLogger(CalculateContainerGrossWeights.class);

    /**
     * Gate Task to calculate the container gross weight
     * Step 1: Validate that the truck visit has valid scale weight
     * Step 2: Check if Transactions are valid
     * Step 3: Calculate Truck Tare Weight
     * Step 4: Calculate Total Gross Weight
     * Step 5: Divide the Gross weight and assign it to the transactions
     * Step 6: Update the unit gross weight unless the unit has a verified gross weight from VGM
     * @param inDao
     */

    @Override
    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        LOGGER.debug("Calculating Container Gross Weight");
        TruckVisitDetails tvdtls = inDao.getTv();
        // The calculator's constructor dereferences the visit, so a visit is required before
        // building it.
        if(tvdtls == null){
            return;
        }
        new GrossWeightCalculator(inDao).calculate();
    }

    /**
     * A new instance is built on each execute call, so its sets reflect only the current visit and
     * no state is shared between calls.
     */
    private class GrossWeightCalculator {
        private TransactionAndVisitHolder _dao;
        private Set<TruckTransaction> _retransactions;
        private Set<TruckTransaction> _rmtransactions;

        private GrossWeightCalculator(TransactionAndVisitHolder inDao) {
            this._dao = inDao;
            // Both sets are read once here, and every later step works from this same snapshot.
            this._retransactions = _dao.getTv().getTransactionInProgress(TranSubTypeEnum.RE);
            this._rmtransactions = _dao.getTv().getTransactionInProgress(TranSubTypeEnum.RM);
        }

        private void calculate() throws BizViolation {
            double scaleWeight = 0.0;
            double truckTareWeight = 0.0;
            double totalChassisTareWeight = 0.0;
            double totalChassisAccTareWeight = 0.0;
            double totalCtrAccTareWeight = 0.0;
            // The transaction check runs first, so a visit with no RE/RM transactions fails with
            // that violation before the scale weight is examined.
            try {
                //Step 2 - Check for RE/RM Transactions
                checkIfTruckHasRERMTransactions();
                scaleWeight = getTvdtlsScaleWeight();
                // Step 3 - Calculate Truck Tareweight
                truckTareWeight = getTruckTareWeight();
                // Associate transactions to truck and get chassis tare weight and chassis accessory tareweight and container accessory tare weight
                // This will be used to calculate the gross weight that needs to be assigned to the Full and Empty transactions
                totalChassisTareWeight = getTotalTranChassisWeight();
                totalChassisAccTareWeight = getTotalChassisAccWeight();
                totalCtrAccTareWeight = getTotalCtrAccWeight();
            } catch (BizViolation inBv) {
                LOGGER.debug("Error calculating the container gross weight " + inBv.getLocalizedMessage(), inBv);
                updateTranCtrGrossWtToZero();
                return;
            }

            double grossWtFull;
            double grossWtEmpty = 0.0;
            // Example: a scale weight of 30000 with a truck tare of 8000, one chassis of 3000 and
            // no accessories leaves 19000 for the containers.
            Double grossWeight = scaleWeight - (truckTareWeight + totalChassisTareWeight + totalChassisAccTareWeight + totalCtrAccTareWeight);
            LOGGER.debug("Total Gross Weight " + grossWeight);
            //Step 4 - Calculate Gross Weight for Full and Empty Transactions
            if(isAllTransactionsSameSubType()){
                Double wt = (grossWeight/(_rmtransactions.size() + _retransactions.size()));
                grossWtEmpty = grossWtFull = wt;
                LOGGER.debug("grossWtEmpty " + grossWtEmpty);
            } else {
                // In a mixed visit, each empty container's own tare is taken out first and the
                // rest is split across the RE transactions. For example, with 19000, one RM
                // container of 2200 and two RE transactions, each RE gets 8400. grossWtEmpty stays
                // 0.0 because RM transactions get their tare instead.
                Double totalEmptyCtrWt = getTotalEmptyCtrWeights();
                grossWtFull = (grossWeight - totalEmptyCtrWt) / _retransactions.size();
                LOGGER.debug("grossWtFull " + grossWtFull);
            }
            //Step 5 - Update the transactions with gross weight.
            setGrossWeightForRETransactions(grossWtFull);
            setGrossWeightForRMTransactions(grossWtEmpty);

            // Step 6 - Update the unit verifiedgrossweight
            updateUnitGrossWeightFromTran();
        }

        private Double getTvdtlsScaleWeight() throws BizViolation{
            // Step 1: check if Visit Details is having valid scale weight
            double scaleWeight = (_dao.getTv().getTvdtlsScaleWeight() != null ? _dao.getTv().getTvdtlsScaleWeight() : 0.0);
            // A null scale weight is treated as 0.0, and either case raises the no-scale-weight
            // violation.
            if (Precision.equals(scaleWeight, 0.0, Precision.EPSILON)) {
                LOGGER.debug("Truck Visit has no Scale Weight");
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_SCALE_WEIGHT,null);
            }
            return scaleWeight;
        }

        private void checkIfTruckHasRERMTransactions() throws BizViolation{
            if (_retransactions.isEmpty() && _rmtransactions.isEmpty()) {
                LOGGER.debug("Truck Visit has RE/RM transactions");
                throw  BizViolation.create(RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS,null);
            }
        }

        /**
         * Returns the truck's own tare whenever it is non-null, and otherwise the
         * "defaultTruckTareWt" parameter.
         */
        private double getTruckTareWeight() throws BizViolation {
            double defaultTruckTareWt = 0.0;
            String defaultTruckTareWeightParamValue = (String) _dao.get("defaultTruckTareWt");
            if (defaultTruckTareWeightParamValue != null && !defaultTruckTareWeightParamValue.isEmpty()) {
                // A non-numeric parameter makes parseDouble throw NumberFormatException, which the
                // BizViolation catch in calculate does not handle.
                defaultTruckTareWt = Double.parseDouble(defaultTruckTareWeightParamValue);
            }
            Truck truck = _dao.getTv().getTvdtlsTruck();
            // The violation is raised only when the truck's tare is absent or zero and the default
            // is also zero or absent.
            if (truck == null || truck.getTruckTareWeight() == null || Precision.equals(truck.getTruckTareWeight(), 0.0, Precision.EPSILON)) {
                if (Precision.equals(defaultTruckTareWt, 0.0, Precision.EPSILON)) {
                    LOGGER.debug("Truck does not have tare weight");
                    throw BizViolation.create(RoadPropertyKeys.GATE__TRUCK_HAS_NO_TARE_WEIGHT,null);
                }
            }
            return (truck != null && truck.getTruckTareWeight() != null ? truck.getTruckTareWeight() : defaultTruckTareWt);
        }

        private void updateTranCtrGrossWtToZero(){
            for (TruckTransaction tran : getAllTransactions()) {
                tran.setTranCtrGrossWeight(0.0);
            }
        }

        private Double getTotalTranChassisWeight() throws BizViolation{
            Double totalChsTareWeight = 0.0;
            Double defaultChsTareWeight = getDefaultChassisTareWeight();
            // Each chassis number is counted once, so two containers on one chassis subtract its
            // tare only once.
            Set<String> chassis = new HashSet<String>();
            for (TruckTransaction tran : getAllTransactions()) {
                String chsNbr = tran.getTranChsNbr();
                if (chsNbr != null) {
                    // The violation applies only when the transaction's tare is null or zero and
                    // no default is configured. Otherwise the transaction's tare is added when it
                    // is non-null, and the default when it is null.
                    if ((tran.getTranChsTareWeight() == null || Precision.equals(tran.getTranChsTareWeight(), 0.0, Precision.EPSILON)) && defaultChsTareWeight == null) {
                        LOGGER.debug("Chassis does not have a valid tare weight");
                        throw BizViolation.create(RoadPropertyKeys.GATE__NO_TARE_WEIGHT_FOR_EQUIPMENT,null);
                    } else {
                        if (!chassis.contains(chsNbr)) {
                            chassis.add(chsNbr);
                            totalChsTareWeight = totalChsTareWeight + (tran.getTranChsTareWeight() != null ? tran.getTranChsTareWeight() : defaultChsTareWeight);
                        }
                    }
                }
            }
            return totalChsTareWeight;
        }

        private Double getTotalChassisAccWeight() throws BizViolation{
            Double totalChsAccTareWeight = 0.0;
            Set<String> chsAcc = new HashSet<String>();
            for (TruckTransaction tran : getAllTransactions()) {
                String chsAccNbr = tran.getTranChsAccNbr();
                if (chsAccNbr != null) {
                    // Chassis accessories have no default tare, so any accessory number without a
                    // positive tare fails the whole calculation.
                    if (tran.getTranChsAccTareWeight() == null || Precision.equals(tran.getTranChsAccTareWeight(), 0.0, Precision.EPSILON)) {
                        LOGGER.debug("Chassis accessory does not have a valid tare weight");
                        throw BizViolation.create(RoadPropertyKeys.GATE__NO_TARE_WEIGHT_FOR_EQUIPMENT,null);
                    } else {
                        if (!chsAcc.contains(chsAccNbr)) {
                            chsAcc.add(chsAccNbr);
                            totalChsAccTareWeight = totalChsAccTareWeight + tran.getTranChsAccTareWeight();
                        }
                    }
                }
            }
            return totalChsAccTareWeight;
        }

        private Double getTotalCtrAccWeight() throws BizViolation {
            Double totalCtrAccWeight = 0.0;
            // Container accessories are de-duplicated by their accessory number and, like chassis
            // accessories, have no default.
            Set<String> chsAcc = new HashSet<String>();
            for (TruckTransaction tran : getAllTransactions()) {
                String ctrAccNbr = tran.getTranCtrAccNbr();
                if (ctrAccNbr != null) {
                    if (tran.getTranCtrAccTareWeight() == null || Precision.equals(tran.getTranCtrAccTareWeight(), 0.0, Precision.EPSILON)) {
                        LOGGER.debug("Container Accessory does not have a valid tare weight");
                        throw BizViolation.create(RoadPropertyKeys.GATE__NO_TARE_WEIGHT_FOR_EQUIPMENT,null);
                    } else {
                        if (!chsAcc.contains(ctrAccNbr)) {
                            chsAcc.add(ctrAccNbr);
                            totalCtrAccWeight = totalCtrAccWeight + tran.getTranCtrAccTareWeight();
                        }
                    }
                }
            }
            return totalCtrAccWeight;
        }

        private Double getTotalEmptyCtrWeights() {
            Double totalEmptyCtrWt = 0.0;
            for (TruckTransaction tran : _rmtransactions) {
                Equipment eq = tran.getTranContainer();
                if (eq != null) {
                    totalEmptyCtrWt = totalEmptyCtrWt + eq.getEqTareWeightKg();
                }
            }
            LOGGER.debug("totalEmptyCtrWt" + totalEmptyCtrWt);
            return totalEmptyCtrWt;
        }

        private boolean isAllTransactionsSameSubType() {
            // True when exactly one of the two sets is non-empty. Because both cannot be empty by
            // this point, a false result means a mixed visit with at least one RE transaction to
            // divide by.
            return (!_retransactions.isEmpty() && _rmtransactions.isEmpty()) || (!_rmtransactions.isEmpty() && _retransactions.isEmpty());
        }

        private Set<TruckTransaction> getAllTransactions() {
            // Builds a fresh union of both sets on each call, so a transaction present in both is
            // visited only once.
            Set<TruckTransaction> allTran = new HashSet<TruckTransaction>();
            allTran.addAll(_retransactions);
            allTran.addAll(_rmtransactions);
            return allTran;
        }

        /**
         * Returns null when the parameter is absent or empty, and getTotalTranChassisWeight treats
         * null as having no default.
         */
        private Double getDefaultChassisTareWeight() {
            String defaultChassisTareWeightParamValue = (String) _dao.get("defaultChassisTareWt");
            if (defaultChassisTareWeightParamValue != null && !defaultChassisTareWeightParamValue.isEmpty()) {
                return Double.parseDouble(defaultChassisTareWeightParamValue);
            }
            return null;
        }

        private void setGrossWeightForRETransactions(double inGrossWtFull) {
            for (TruckTransaction tran : _retransactions) {
                tran.setTranCtrGrossWeight(inGrossWtFull);
            }
        }

        private void setGrossWeightForRMTransactions(double inGrossWtEmpty) {
            for (TruckTransaction tran : _rmtransactions) {
                // In a single-subtype visit each empty transaction gets the even share. In a mixed
                // visit it gets its container's tare, and is left unchanged if it has no
                // container.
                if (isAllTransactionsSameSubType()) {
                    tran.setTranCtrGrossWeight(inGrossWtEmpty);
                } else {
                    Equipment eq = tran.getTranContainer();
                    if (eq != null) {
                        Double eqTareWt = eq.getEqTareWeightKg();
                    tran.setTranCtrGrossWeight(eqTareWt);
                    }
                }
            }
        }

        private void updateUnitGrossWeightFromTran() throws BizViolation {
            for (TruckTransaction tran : getAllTransactions()) {
                Unit unit = tran.getTranUnit();
                if (unit != null) {
                    // Zero weights, including those from the failure path, are skipped so a unit
                    // is never overwritten with zero.
                    if (!Precision.equals(tran.getTranCtrGrossWeight(), 0.0, Precision.EPSILON)) {
                        // Update unit gross weight if verified gross weight is not there or gross weight source is not VGM
                        if (unit.getUnitGoodsAndCtrWtKgVerfiedGross() == null || unit.getUnitGrossWeightSource() == null || !GrossWeightSourceEnum.VGM.equals(unit.getUnitGrossWeightSource())) {
                            unit.updateGoodsAndCtrWtKg(tran.getTranCtrGrossWeight());
                        }
                    }
                }
            }
        }
    }
}
