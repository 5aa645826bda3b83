/*
 * Gate task that adds a severe message when a transaction carries an import release number
 * together with a group id or a bill of lading number, yet getCtrNbrOrRequested gives an empty
 * value. The holder overload unwraps the truck transaction and passes it to the unit-bean
 * overload, which does the check; a null transaction is skipped.
 */
package com.talbero.road.business.adaptor.container;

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

/**
 * Reject when a release number with a group or BL is given but no container is entered.
 */
public class RejectCtrNotFoundForGroupOrBL extends BaseGateTaskAdaptor implements IGateTaskUnitAdaptor {

    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        TruckTransaction tran = inOutDao.getTran();

        if (tran != null) {
            execute(tran);
        }
    }

    /**
     * inTran is used without a null check, so callers of this overload must pass a non-null
     * transaction; the holder overload ensures that.
     */
    public void execute(IUnitBean inTran) throws BizViolation {
        String releaseNbr = inTran.getTranImportReleaseNbr();

        // Example: release R1 with BL B1 and an empty container value gives one severe message
        // naming R1; release R1 with neither group nor BL gives none.
        if (StringUtils.isNotEmpty(releaseNbr) &&
            (StringUtils.isNotEmpty(inTran.getTranGroupId()) || StringUtils.isNotEmpty(inTran.getTranBlNbr()))) {
            if (StringUtils.isEmpty(inTran.getCtrNbrOrRequested())) {
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__CTR_NOT_FOUND_FOR_RLS_NBR, null, new String[]{releaseNbr});
            }
        }
    }
}
