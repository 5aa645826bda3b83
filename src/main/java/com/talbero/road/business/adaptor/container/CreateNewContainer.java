/*
 * Gate task that makes sure the transaction holds a container. When none is attached, it validates
 * the entered number and finds or creates the container, applying tank rails, operator, build date
 * and material. When one is already attached, it upgrades the build date and equipment type from
 * gate data. Problems go to the message collector instead of being thrown.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

public class CreateNewContainer extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
    public static final String BEAN_ID = "createNewContainer";

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(TransactionAndVisitHolder inOutDao) {
        // The holder form just forwards its truck transaction to the IUnitBean form; a null
        // transaction does nothing.
        TruckTransaction tran = inOutDao.getTran();
        if (tran != null) {
            execute(tran);
        }
    }

    @Override
    public void execute(IUnitBean inTran) {
        if (inTran != null) {
            Container ctr = inTran.getTranContainer();
            if (ctr == null) {
               String ctrNbr = inTran.getTranCtrNbr();
               String ctrTypeId = inTran.getTranCtrTypeId();
               // fall back to the container owner, then the line, when no operator is given

               ScopedBizUnit ctrOperator = inTran.getTranCtrOperator();
               if (ctrOperator == null){
                   ctrOperator = inTran.getTranCtrOwner();
               }
               if (ctrOperator == null){
                   ctrOperator = inTran.getTranLine();
               }

               // With no container number, nothing happens and no message is recorded, so the
               // transaction keeps no container.
               if (ctrNbr != null) {
                   // An invalid number records a SEVERE message and returns before any lookup.
                   // CreateContainerVisit.execute returns early whenever a SEVERE message is
                   // present, if it runs later in the same context.
                   if (!Container.isContainerIdValid(ctrNbr)) {
                       RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.INVALID_CONAINTER_NUMBER, null, new Object[]{EquipClassEnum.CONTAINER, ctrNbr});
                       return;
                   }
                   try {
                       // The operator passed on may still be null if no operator, owner or line
                       // was entered. The transaction's material defaults to the container's only
                       // when none was entered.
                       ctr = Container.findOrCreateContainer(ctrNbr, ctrTypeId, DataSourceEnum.IN_GATE);
                       TankRailTypeEnum railTypeEnum = inTran.getTranTankRails();
                       if (railTypeEnum != null) {
                           ctr.setFieldValue(ArgoRefField.EQ_TANK_RAILS, railTypeEnum);
                       }
                       EquipmentState.upgradeEqOperator(ctr, ctrOperator, DataSourceEnum.IN_GATE);
                       if (inTran.getTranCtrBuildDate() != null) {
                            ctr.upgradeEqBuildDate(inTran.getTranCtrBuildDate(), DataSourceEnum.IN_GATE);
                       }

                       inTran.setTranContainer(ctr);
                       if (inTran.getTranMaterial() == null) {
                           inTran.setTranMaterial(ctr.getEqMaterial());
                       }


                   } catch (BizViolation bizViolation) {
                       // A violation raised before setTranContainer leaves the transaction without
                       // a container; it is recorded, not rethrown.
                       RoadBizUtil.appendExceptionChain(bizViolation);

                   }
               }
            } else {
                // update the build date of the existing container
                if(inTran.getTranCtrBuildDate() != null) {
                    ctr.upgradeEqBuildDate(inTran.getTranCtrBuildDate(), DataSourceEnum.IN_GATE);
                }
                // update the eq type with the in gate data received
                if (ctr.getEqEquipType() != null && inTran.getCtrType() != null && !ctr.getEqEquipType().equals(inTran.getCtrType()) ) {
                    ctr.upgradeEqType(inTran.getCtrType().getEqtypId(),DataSourceEnum.IN_GATE);
                }
            }
        }
    }
}
