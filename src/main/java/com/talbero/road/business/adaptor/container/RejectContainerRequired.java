/*
 * Appends a severe message to the shared collector from RoadBizUtil when a truck transaction lacks
 * a needed container number. The holder entry point pulls out the transaction and passes it to the
 * unit-bean entry point, so both run the same rules. When the configured stage matches and the
 * transaction is a container delivery, the assigned number is checked and the message key depends
 * on sub-type, BL number and group id. Otherwise the advised number is checked.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.springframework.util.StringUtils;

/**
 * Checks if container delivery has a container number specified.
 */
public class RejectContainerRequired extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {
  public static final String BEAN_ID = "rejectContainerRequired";

  @SuppressWarnings("unchecked")
  @Override
  public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
    TruckTransaction tran = inDao.getTran();
    execute(tran);
  }

  @Override
  public void execute(IUnitBean inTran) throws BizViolation {
    // Both conditions must hold. A delivery outside the configured stage, or any non-delivery,
    // falls through to the advised-number check at the bottom.
    if (inTran.getConfig().isInStage(inTran.getTranStageId()) && inTran.isCtrDelivery()) {
      // hasLength treats null and "" alike, so an empty assigned number is rejected the same as a
      // missing one.
      if (!StringUtils.hasLength(inTran.getTranCtrNbrAssigned())) {
        if (TranSubTypeEnum.DM.equals(inTran.getTranSubType())) {
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE, RoadPropertyKeys.GATE__MATCHING_CTR_NOT_FOUND, null, null);
        } else if (TranSubTypeEnum.DI.equals(inTran.getTranSubType()) &&
            StringUtils.hasLength(inTran.getTranBlNbr())) {
          // For DI, a BL number takes priority over a group id. If both are set, only the BL
          // message is added, with the BL number as its argument.
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_MATCHING_CTR_FOR_BL, null,
              new String[]{inTran.getTranBlNbr()});
        } else if (TranSubTypeEnum.DI.equals(inTran.getTranSubType()) &&
            StringUtils.hasLength(inTran.getTranGroupId())) {
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_MATCHING_EQ_FOR_GROUP, null,
              new String[]{inTran.getTranGroupId()});
        } else {
          // Fallback for any other sub-type, or for DI with neither a BL number nor a group id.
          RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
        }
      }
    } else if (!StringUtils.hasLength(inTran.getTranCtrNbr())) {
      // Here the advised number (getTranCtrNbr) is checked, not the assigned one, and the generic
      // required key is reused.
      RoadBizUtil.getMessageCollector().appendMessage(
          MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_REQUIRED, null, null);
    }
  }

}
