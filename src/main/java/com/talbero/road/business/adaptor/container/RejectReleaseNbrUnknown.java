/*
 * Checks an import release number on a gate transaction. When a release number is present but the
 * transaction has no group id, bill of lading number or IDO id, a severe message is queued.
 * Independently, a release number that matches a known group is copied into the transaction's
 * group id.
 */
package com.talbero.road.business.adaptor.container;

import com.talbero.argo.business.reference.Group;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.adaptor.IGateTaskUnitAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.commons.lang.StringUtils;

public class RejectReleaseNbrUnknown extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public static final String BEAN_ID = "rejectReleaseNbrUnknown";

    public RejectReleaseNbrUnknown() {

    }

    public void execute(TransactionAndVisitHolder inDao) throws BizViolation {
        TruckTransaction tran = inDao.getTran();
        // A holder without a transaction is skipped, so execute(IUnitBean) never sees a null bean
        // from this path.
        if (tran != null) {
            execute(tran);
        }
    }

    public void execute(IUnitBean inTran) throws BizViolation {
        String releaseNbr = inTran.getTranImportReleaseNbr();
        if (StringUtils.isNotEmpty(releaseNbr)) {
            // The message is raised only when all three references are empty; any one of them
            // present suppresses it.
            if (StringUtils.isEmpty(inTran.getTranGroupId()) && StringUtils.isEmpty(inTran.getTranBlNbr()) && StringUtils.isEmpty(inTran.getTranIdoId())) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__INVALID_RELEASE_NBR, null, null);
            }
            // This lookup runs even after the message has been queued, so a release number that
            // names a group still sets the group id.
            Group group = Group.findGroup(releaseNbr);
            if (group != null) {
                inTran.setTranGroupId(releaseNbr);
            }
        }
    }
}
