/*
 * Adds an INFO mission message listing the bundle numbers of the current transaction, joined with
 * commas. constructBundleList builds the text, and execute records it only when at least one
 * bundle number exists.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionBundle;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.Iterator;

public class LogBundleMission extends BaseGateTaskAdaptor {

    public static final String BEAN_ID = "logBundleMission";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckTransaction tran =  inDao.getTran();
        if(tran != null) {
           String bundleList =  constructBundleList(tran);
           // Null means the transaction has no bundles, or none with a number, so no message is
           // logged.
           if(bundleList != null) {
               RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.INFO,RoadPropertyKeys.GATE__MISSION_BUNDLE,
                       null, new String[]{bundleList});
           }
        }
    }

    /**
     * Skips bundles whose number is null. For example, numbers A1, null, B2 yield "A1, B2". The
     * order follows the bundle collection's iterator.
     */
    private String constructBundleList(TruckTransaction inTran) {
       String bundleList = null;
       if(inTran.getTranBundle() != null) {
           for(Iterator bundleItr = inTran.getTranBundle().iterator(); bundleItr.hasNext();) {
               TruckTransactionBundle bundle = (TruckTransactionBundle)bundleItr.next();
               if(bundle.getTranbundleNbr() != null) {
                   if(bundleList == null) {
                     bundleList =  bundle.getTranbundleNbr();
                   } else {
                       bundleList = bundleList.concat(", ");
                       bundleList =  bundleList.concat(bundle.getTranbundleNbr());
                   }

               }
           }
       }
       return bundleList;
    }
}
