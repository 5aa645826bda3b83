package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Equipment;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Abstract class used for various container damage TasksTask->TaskTypeBaseDamagesTask
 * -Clones equipment damages to unit damages
 * -Unit exists
 * -Well-formed damages
 */
public abstract class BaseDamagesTask extends BaseGateTaskAdaptor {

  /**
   * Subclasses decide which equipment and which damage set apply. Nothing is cloned unless the
   * transaction, its unit and the equipment all exist.
   */
  @Override
  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    if(tran == null){
      return;
    }
    Equipment eq = getEquipment(tran);
    Unit unit = tran.getTranUnit();
    if (unit == null || eq == null) {
      return;
    }
    //Clone the equipment damages onto the unit.
    UnitEquipDamages damages = getEquipmentDamages(tran);
    // Damages are fetched only after unit and equipment are confirmed, and are handed over exactly
    // as the subclass returns them.
    RoadBizUtil.cloneDamages(unit, eq, damages);

  }

  /**
   * Getter for the Damages
   *
   * @param inTran  TruckTransaction
   * @return UnitEquipDamages  to be cloned
   */
  protected abstract UnitEquipDamages getEquipmentDamages(TruckTransaction inTran);

  /**
   * Getter for the Equipment
   *
   * @param inTran  TruckTransaction
   * @return Equipment
   */

  protected abstract Equipment getEquipment(TruckTransaction inTran);
}
