/*
 * Adds a severe gate message when the transaction's trucking company is in the obsolete life-cycle
 * state. execute resolves the company and its id through TruckingCoAndId and passes both to
 * checkTruckingCo, which can be overridden to change the rule.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.TruckingCoAdaptor;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

/**
 * Finds deprecated trucking company and sets error if found
 */

public class RejectTruckingCompanyDeprecated extends TruckingCoAdaptor {

    public static final String BEAN_ID = "rejectTruckingCompanyDeprecated";

    @Override
    public void execute(final TransactionAndVisitHolder inDao) {
        TruckingCoAndId trkcAndId = new TruckingCoAndId(inDao);

        checkTruckingCo(trkcAndId.getTruckingCompany(), trkcAndId.getTruckingCompanyId());

    }

    /**
     * A null company adds no message; the message argument is the company's own getBzuId value.
     */
    protected void checkTruckingCo(TruckingCompany inTrkc, String inTrkcId) {
        if (inTrkc != null) {
            // The states are compared by their names, so a compareTo result of 0 means the
            // company's state name equals OBSOLETE's name.
            if(inTrkc.getBzuLifeCycleState().getName().compareTo(LifeCycleStateEnum.OBSOLETE.getName()) == 0){
                RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCKING_COMPANY_DEPRECATED, null, new String[] {inTrkc.getBzuId()});
            }
        }
    }
}
