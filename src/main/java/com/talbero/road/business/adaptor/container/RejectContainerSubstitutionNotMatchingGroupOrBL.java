/*
 * For a transaction carrying a substitute container, checks that its unit matches the BL number or
 * group id the transaction gives, adding severe messages to the shared collector. A BL number
 * takes priority, and the group is compared only when no BL number is given. If neither mismatch
 * message is then in the collector, two holder flags enable checks for a null BL number or a group
 * mismatch against the assigned container's unit.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Group;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Objects;

import org.springframework.util.StringUtils;

/**
 * Checks if substitute transaction has to match BL or Group of advised container
 *
 */
public class RejectContainerSubstitutionNotMatchingGroupOrBL extends BaseGateTaskAdaptor {

  public static final String BEAN_ID = "rejectContainerSubstitutionNotMatchingGroupOrBL";

  @Override
  public void execute(TransactionAndVisitHolder inOutDao) {
    TruckTransaction tran = inOutDao.getTran();
    Boolean taskValidateNullBLNbr = inOutDao.isTrue("validateNullBLNbrForCntr");
    Boolean taskValidateNullGroupId = inOutDao.isTrue("validateNullGrpIDForCntr");
    // Returns silently when there is no transaction, no unit, or no substitute container.
    if (tran == null || tran.getTranUnit() == null || !tran.hasSubstituteContainer()) {
      return;
    }
    // Compared with the BL on the unit's goods. The arguments are the advised container number and
    // the transaction's BL.
    if (StringUtils.hasLength(tran.getTranBlNbr()) && !tran.getTranBlNbr().equals(tran.getTranUnit().getUnitGoods().getGdsBlNbr())) {
      RoadBizUtil.getMessageCollector().appendMessage(
              MessageLevel.SEVERE,
              RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_BL,
              null,
              new String[]{tran.getTranCtrNbr(), tran.getTranBlNbr()});
    } else if (StringUtils.hasLength(tran.getTranGroupId())) {
      Group rtgGroup = tran.getTranUnit().getUnitRouting().getRtgGroup();
      // A unit with no routing group counts as a mismatch whenever the transaction names a group.
      if ((rtgGroup == null) || (!tran.getTranGroupId().equals(rtgGroup.getDocumentNbr()))) {
        RoadBizUtil.getMessageCollector().appendMessage(
                MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_GROUP,
                null,
                new String[]{tran.getTranCtrNbr(), tran.getTranGroupId()});
      }
    }

    // The whole collector is searched, so either key already present, whether added above or
    // earlier, suppresses the optional checks.
    Boolean isTaskValidated = RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_GROUP)
                                    || RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_BL);
    //Optional validations of a null BL number or group, enabled through the visit holder flags
    if (!isTaskValidated && (taskValidateNullBLNbr || taskValidateNullGroupId)) {
      // Objects.isNull means an empty-string BL does not trigger this check, unlike the hasLength
      // test above. The null-BL check wins over the group check.
      if (taskValidateNullBLNbr && Objects.isNull(tran.getTranBlNbr())) {
        RoadBizUtil.getMessageCollector().appendMessage(
                MessageLevel.SEVERE,
                RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_BL,
                null,
                new String[]{tran.getTranCtrNbr(), tran.getTranBlNbr()});
      } else if (taskValidateNullGroupId && tran.getTranCtrNbrAssigned() != null) {
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit unitAssigned = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),Container.findContainer(tran.getTranCtrNbrAssigned()));
        // Null when no active unit holds the assigned container in the thread's complex, or when
        // that unit has no routing group.
        String assignedGroupId = unitAssigned == null ? null : (unitAssigned.getUnitRouting().getRtgGroup() == null ? null : unitAssigned.getUnitRouting().getRtgGroup().getDocumentNbr());

        // No unit found means no message. Objects.equals lets a null transaction group match a
        // unit without a group. The message reports the assigned unit's group, not the
        // transaction's.
        if (unitAssigned != null && !Objects.equals(tran.getTranGroupId(), assignedGroupId)) {
          RoadBizUtil.getMessageCollector().appendMessage(
                  MessageLevel.SEVERE,
                  RoadPropertyKeys.GATE__SUBSTITUTE_CTR_NOT_MATCHING_GROUP,
                  null,
                  new String[]{tran.getTranCtrNbr(), assignedGroupId});
        }
      }
    }
  }
}
