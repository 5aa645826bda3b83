/*
 * During the out-stage, when the entered container or chassis number differs from the assigned
 * one, separates the entered equipment from any bundle. execute cancels the transaction's work
 * instruction, then branches on the entered unit's role: a payload is detached from its bundle,
 * becomes the transaction unit and is advised to XPS, and the requested unit is rectified to the
 * yard. A bundled primary or carriage unit has its payloads detached and, if two or more,
 * regrouped under the first; other cases stop. Bundle records linked to the transaction are
 * unlinked and deleted, and a BizViolation is only appended to the exception chain.
 */
package com.talbero.road.business.adaptor.bundle;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitCombo;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DetachSelectedEquipmentFromBundle extends XpsAdaptor implements GateConfigurationParameterConstants {

  public static final String BEAN_ID = "detachSelectedEquipmentFromBundle";

  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    Unit tranUnit = tran.getTranUnit();
    tran.getTranChassis();
    String ctrNbr = tran.getTranCtrNbr();
    String chsNbr = tran.getTranChsNbr();
    String ctrNbrRequested = tran.getTranCtrNbrAssigned();
    String chsNbrRequested = tran.getTranChsNbrAssigned();
    try {

      // Only run in the out-stage, and only when the entered ctr/chs differs from the assigned one.
      if (inOutDao.getStage() != null && inOutDao.getStage().isOutStage()) {
        // Both numbers must be present and differ ignoring case; for example assigned ABCU1234567
        // and entered abcu1234567 count as equal, so nothing happens.
        if ((tran.isContainer() && ctrNbrRequested != null && ctrNbr != null && !ctrNbrRequested.equalsIgnoreCase(ctrNbr)) || (tran.isBareChassis() && chsNbrRequested != null && chsNbr != null && !chsNbrRequested.equalsIgnoreCase(chsNbr))) {
          //detach the entered unit from its bundle
          String eqId = null;
          String eqIdRequested = null;
          if (tran.isContainer()) {
            eqId = ctrNbr;
            eqIdRequested = ctrNbrRequested;
          } else if (tran.isBareChassis()) {
            eqId = chsNbr;
            eqIdRequested = chsNbrRequested;
          }

          Equipment eq = getEquipment(tran, eqId);
          Equipment eqRequested = getEquipment(tran, eqIdRequested);
          UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
          // A null unit for the entered equipment ends the task here, before any work instruction
          // is cancelled.
          Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
          Unit unitRequested = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eqRequested);
          if (unit == null) {
            return;
          }
          // The cancel comes before the role checks, so it runs on every path below, including
          // those that return without detaching anything.
          cancelWorkInstruction(inOutDao, tran);
          if (!EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole()) && !EqUnitRoleEnum.CARRIAGE.equals((unit.getUnitEqRole()))) {
            if (EqUnitRoleEnum.PAYLOAD.equals(unit.getUnitEqRole())) {
              detatchPayloadAssignedToTran(tranUnit, eqId, inOutDao, null, eq);
              // The requested equipment's unit is looked up again after the detach and, if it has
              // a current active ufv, rectified using prepareRectifyParms.
              Equipment eq1 = getEquipment(tran, eqIdRequested);
              Unit unit1 = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq1);
              if (unit1 != null && unit1.getUnitActiveUfvNowActive() != null) {
                unit1.getUnitActiveUfvNowActive().rectify(prepareRectifyParms());
              }
            }
            return;
          }
          // The entered unit is already primary or carriage here, and && binds tighter than ||, so
          // the test reduces to: stop if the entered unit is not a bundle, or if the requested
          // unit is itself a bundle.
          if ((!unit.getUnitIsBundle()) || ((EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole())) || (EqUnitRoleEnum.CARRIAGE.equals((unit.getUnitEqRole())))) && (unitRequested != null && unitRequested.getUnitIsBundle())) {
            return;
          }
          ArrayList<Unit> payloadUnits = getPayloadUnitsFromBundleUnit(unit);
          // A copy, or an empty set when the transaction has no bundle, lets
          // unlinkBundleFromTransaction remove from the transaction's collection while iterating.
          Set<TruckTransactionBundle> tranBundle = tran.getTranBundle() == null ? new TreeSet<TruckTransactionBundle>() : new TreeSet<TruckTransactionBundle>(tran.getTranBundle());
          if (!payloadUnits.isEmpty()) {
            if (!tranBundle.isEmpty()) {
              unlinkBundleFromTransaction(tranBundle, tran);
              tran.setTranBundle(null);
            }
            detachAllPayloadUnits(payloadUnits, tranUnit);
            attachAllPayloadUnits(payloadUnits, inOutDao);
          }

        }
      }
    } catch (BizViolation bizViolation) {
      RoadBizUtil.appendExceptionChain(bizViolation);
    }
  }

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

  /**
   * Detaches the entered payload and makes its active unit the transaction unit. If the
   * transaction unit is itself a payload, the first primary or carriage unit in its combo does the
   * detach and the transaction's bundle records are copied for unlinking; otherwise the
   * transaction unit detaches it directly. The caller passes null for the bundle set, so records
   * are unlinked only on the payload branch.
   */
  private void detatchPayloadAssignedToTran(Unit inTranUnit, String inPayloadUnit, TransactionAndVisitHolder inOutDao, Set<TruckTransactionBundle> inTranBundle, Equipment inEquipment) throws BizViolation {
    TruckTransaction tran = inOutDao.getTran();
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    //detach the payload from the bundle's primary or carriage unit
    if (EqUnitRoleEnum.PAYLOAD.equals(inTranUnit.getUnitEqRole())) {
      UnitCombo uc = inTranUnit.getUnitCombo();
      Set<Unit> comboUnits = uc.getUcUnits();
      for (Unit singleUnit : comboUnits) {
        if (EqUnitRoleEnum.PRIMARY.equals(singleUnit.getUnitEqRole()) || EqUnitRoleEnum.CARRIAGE.equals(singleUnit.getUnitEqRole())) {
          singleUnit.detachPayload(inPayloadUnit);
          inTranBundle = inOutDao.getTran().getTranBundle() == null ? null : new TreeSet<TruckTransactionBundle>(inOutDao.getTran().getTranBundle());
          break;
        }
      }
    } else
    inTranUnit.detachPayload(inPayloadUnit);
    Unit unit =  unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), inEquipment);
    inOutDao.getTran().setTranUnit(unit);
    Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inOutDao, unit);
    IEcHandler ec = getEcHandler(tran);
    Yard yrd = inOutDao.getGate().getDefaultYard();
    ec.adviseUnit(adviseUnitMsg, yrd);


    // Unlike execute, this path does not set the transaction's bundle to null afterward.
    if (inTranBundle != null) {
      unlinkBundleFromTransaction(inTranBundle, tran);
    }
    // The entered number becomes the assigned one, container for DM and chassis for DC, so
    // requested and entered numbers match afterward; other subtypes keep their assignment.
    if(TranSubTypeEnum.DM.equals(tran.getTranSubType())){
      tran.setTranCtrNbrAssigned(inPayloadUnit);
    }else if(TranSubTypeEnum.DC.equals(tran.getTranSubType())){
      tran.setTranChsNbrAssigned(inPayloadUnit);
    }
  }

  /**
   * Sends a cancel work-instruction update keyed by the transaction gkey; a BizViolation becomes a
   * warning naming the chassis number for a bare chassis, else the container number, and the task
   * continues.
   */
  private void cancelWorkInstruction(TransactionAndVisitHolder inOutDao, TruckTransaction inTran) {
    // try to cancel any existing work instruction
    try {
      Message msg = XpsMsgFactory.workInstructionUpdateRequest(inTran.getTranGkey(), "cancel");
      IEcHandler ec = getEcHandler(inTran);
      ec.workInstructionUpdate(msg, inOutDao.getGate().getDefaultYard());
    } catch (BizViolation e) {
      if (inTran.isBareChassis()) {
        RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__WI_CANCEL_FAILED, inTran.getTranChsNbr(), e);
      } else {
        RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__WI_CANCEL_FAILED, inTran.getTranCtrNbr(), e);
      }
    }
  }

  private void unlinkBundleFromTransaction(Set<TruckTransactionBundle> inTranBundle, TruckTransaction inTran) {
    for (TruckTransactionBundle tranBundledEq : inTranBundle) {
      tranBundledEq.setFieldValue(RoadField.TRANBUNDLE_TRAN, null);
      inTran.getTranBundle().remove(tranBundledEq);
      HibernateApi.getInstance().delete(tranBundledEq);
    }
  }

  /**
   * With two or more payloads the first becomes the master, each later one is attached to it, and
   * XPS is advised of the master; with exactly one payload nothing is attached or advised.
   */
  private void attachAllPayloadUnits(ArrayList<Unit> inPayloadUnits, TransactionAndVisitHolder inDao) throws BizViolation {
    TruckTransaction tran = inDao.getTran();
    if (inPayloadUnits.size() > 1) {
      Unit masterUnit = inPayloadUnits.get(0);
      for (int i = 1; i < inPayloadUnits.size(); i++) {
        masterUnit.attachPayload(inPayloadUnits.get(i).getPrimaryEq());
      }

      //Adviseunit
      Message adviseUnitMsg = XpsMsgFactory.adviseUnitRequest(inDao, masterUnit);
      IEcHandler ec = getEcHandler(tran);
      Yard yrd = inDao.getGate().getDefaultYard();
      ec.adviseUnit(adviseUnitMsg, yrd);
    }
  }

  /**
   * Looks up a container for container transactions and a chassis for bare-chassis ones; any other
   * kind yields null.
   */
  private Equipment getEquipment(TruckTransaction inTran, String inEqId){
    Equipment eq = null;
    if (inTran.isContainer()) {
      eq = Container.findContainer(inEqId);
    } else if (inTran.isBareChassis()) {
      eq = Chassis.findChassis(inEqId);
    }
    return eq;
  }
    /**
     * Sets transit state S40_YARD and the complex's generic truck visit as outbound carrier visit.
     */
    private RectifyParms prepareRectifyParms() {
      CarrierVisit cv = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
      RectifyParms parms = new RectifyParms();
      parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
      parms.setObCv(cv);
      return parms;
    }

  public static final Logger LOGGER = Logger.getLogger(DetachSelectedEquipmentFromBundle.class);

}
