/*
 * During the in-stage, when XPS picked the container or chassis and the transaction still has no
 * container or chassis number, breaks up the transaction unit's bundle. execute makes the checks,
 * getPayloadUnitsFromBundleUnit collects the payload units from the unit's combo, then
 * unlinkBundleFromTransaction deletes the transaction's bundle records and detachAllPayloadUnits
 * detaches each payload from the transaction unit, in that order. A BizViolation from detaching is
 * added to the exception chain rather than thrown, so bundle records already deleted stay deleted.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;
import com.talbero.road.RoadField;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DetachAllEquipmentFromBundle extends XpsAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "detachAllEquipmentFromBundle";

  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    Unit tranUnit = tran.getTranUnit();
    tran.getTranChassis();
    String ctrNbr = tran.getTranCtrNbr();
    String chsNbr = tran.getTranChsNbr();
    tran.getTranCtrNbrAssigned();
    tran.getTranChsNbrAssigned();
    try {

      // Only run in the in-stage, and only when the ctr/chs was selected by XPS.
      if (inOutDao.getStage() != null && inOutDao.getStage().isInStage() && inOutDao.isCtrOrChsSelectedByXps()) {
        if (tranUnit != null && tran.getTranBundle() != null && !tran.getTranBundle().isEmpty() &&
                ((ctrNbr == null && tran.isContainer()) || (chsNbr == null && tran.isBareChassis()))) {
          // Only when the transaction has a bundle and its container/chassis number is not filled in.
          Set<TruckTransactionBundle> tranBundle = new TreeSet<TruckTransactionBundle>(tran.getTranBundle());

          ArrayList<Unit> payloadUnits = getPayloadUnitsFromBundleUnit(tranUnit);
          // With no payload units in the combo nothing changes, and the bundle records stay linked
          // to the transaction.
          if (!payloadUnits.isEmpty()) {
            if (!tranBundle.isEmpty()) {
              unlinkBundleFromTransaction(tranBundle, tran);
              tran.setTranBundle(null);
            }
            detachAllPayloadUnits(payloadUnits, tranUnit);
          }
        }
      }
    } catch (BizViolation bizViolation) {
      RoadBizUtil.appendExceptionChain(bizViolation);
    }
  }

  /**
   * Only units whose equipment role is PAYLOAD are kept; the combo's primary and carriage units
   * are left out.
   */
  private ArrayList<Unit> getPayloadUnitsFromBundleUnit(Unit inUnit) {
    UnitCombo uc = inUnit.getUnitCombo();
    Set<Unit> comboUnits = uc.getUcUnits();
    ArrayList<Unit> payloadUnits = new ArrayList<Unit>();
    for (Unit singleUnit : comboUnits) {
      if (EqUnitRoleEnum.PAYLOAD.equals(singleUnit.getUnitEqRole())) {
        payloadUnits.add(singleUnit);
      }
    }
    return payloadUnits;
  }

  private void detachAllPayloadUnits(ArrayList<Unit> inPayloadUnits, Unit inMasterUnit) throws BizViolation {
    if (inPayloadUnits.size() >= 1) {
      for (int i = 0; i < inPayloadUnits.size(); i++) {
        inMasterUnit.detachPayload(inPayloadUnits.get(i).getPrimaryEq().getEqIdFull());
      }
    }
  }

  private void unlinkBundleFromTransaction(Set<TruckTransactionBundle> inTranBundle, TruckTransaction inTran) {
    for (TruckTransactionBundle tranBundledEq : inTranBundle) {
      // Clearing the back-reference and removing the record from the transaction's collection
      // before deleting it leaves the transaction holding no deleted record.
      tranBundledEq.setFieldValue(RoadField.TRANBUNDLE_TRAN, null);
      inTran.getTranBundle().remove(tranBundledEq);
      HibernateApi.getInstance().delete(tranBundledEq);
    }
  }

  public static final Logger LOGGER = Logger.getLogger(DetachAllEquipmentFromBundle.class);

}
