/*
 * Fills in the carrier visit on a gate transaction or unit bean, choosing the source by
 * transaction subtype. RE and DM take the visit from the equipment order, RB from the bill of
 * lading, DE from the unit's active facility visit, DI and RI from the unit's declared inbound
 * visit, and DB from the declared inbound visit or else the bill of lading. The holder form simply
 * forwards a non-null transaction to the unit-bean form, which holds all the logic.
 */
package com.talbero.road.business.adaptor.carrier;

import com.talbero.argo.business.atoms.BookingRollEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * This adaptor reads and sets the carrier visit on the transaction.
 */
public class ReadCarrierVisit extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "readCarrierVisit";

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation
  {
    TruckTransaction tran = inOutDao.getTran();
    if (tran != null) {
      execute(tran);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void execute(IUnitBean inTran) throws BizViolation
  {
    // cv starts as the currently set visit. Each branch below overwrites it with the visit taken
    // from its source before storing it.
    EquipmentOrder eqo = inTran.getTranEqo();
    CarrierVisit cv = inTran.getTranCarrierVisit();
    // The two if-chains are independent, but each subtype matches only one of them, so at most one
    // branch writes the visit. Subtypes not named in either chain leave the transaction unchanged.
    if(TranSubTypeEnum.RE.equals(inTran.getTranSubType()) ||TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {
      if (eqo != null) {
          RailOrder ro = RailOrder.resolveRailOrderFromEqo(eqo);

          // A rail order resolved from the booking takes priority, so its train visit is used.
          // Otherwise the booking's vessel visit is used.
          if (ro != null) {
            cv = ro.getEqoTrainVisit();
          } else {
            cv = eqo.getEqoVesselVisit();
          }
       LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(eqo.getEqoLine());
        // Lines that do not allow booking roll keep an already set carrier visit
        if (BookingRollEnum.NO.equals(line.getLineopBkgRoll()))
        {
          if (inTran.getTranCarrierVisit() == null)
          {
            inTran.setTranCarrierVisit(cv);
          }
        }
        else {
          inTran.setTranCarrierVisit(cv);

        }
      }
    }else if (TranSubTypeEnum.RB.equals(inTran.getTranSubType())) {
      BillOfLading bl = inTran.getTranBl();
      // For RB, the bill of lading's carrier visit is stored whenever a bill is present, replacing
      // any existing visit even if the bill's visit is null.
      if(bl != null) {
        cv = bl.getBlCarrierVisit();
        inTran.setTranCarrierVisit(cv);
      }
    }
    if(TranSubTypeEnum.DE.equals(inTran.getTranSubType())) {
      Unit unit = inTran.getTranUnit();
      if(unit != null && unit.getUnitActiveUfvNowActive() !=null){
        // An import unit takes the actual inbound visit of its active facility visit. Every other
        // category takes the intended outbound visit. Either value is stored even if it is null,
        // provided an active facility visit exists.
        if(unit.getUnitCategory().equals(UnitCategoryEnum.IMPORT)){
          cv = unit.getUnitActiveUfvNowActive().getUfvActualIbCv();
          inTran.setTranCarrierVisit(cv);
        }else {
          cv = unit.getUnitActiveUfvNowActive().getUfvIntendedObCv();
          inTran.setTranCarrierVisit(cv);
        }
      }
    } else if(TranSubTypeEnum.DI.equals(inTran.getTranSubType()) || TranSubTypeEnum.RI.equals(inTran.getTranSubType())){
      Unit unit = inTran.getTranUnit();
      // DI and RI change the visit only when the unit has a non-null declared inbound visit.
      // Otherwise the existing value stays.
      if(unit != null && unit.getUnitDeclaredIbCv() !=null){
        cv = unit.getUnitDeclaredIbCv();
        inTran.setTranCarrierVisit(cv);
      }
    }else if(TranSubTypeEnum.DB.equals(inTran.getTranSubType())){
      Unit unit = inTran.getTranUnit();
      // DB prefers the unit's declared inbound visit. It falls back to the bill of lading's visit
      // only when there is no unit or the declared visit is null.
      if(unit != null && unit.getUnitDeclaredIbCv() !=null){
        cv = unit.getUnitDeclaredIbCv();
        inTran.setTranCarrierVisit(cv);
      }else {
        BillOfLading bl = inTran.getTranBl();
        if(bl != null) {
          cv = bl.getBlCarrierVisit();
          inTran.setTranCarrierVisit(cv);
        }
      }
    }
  }
}
