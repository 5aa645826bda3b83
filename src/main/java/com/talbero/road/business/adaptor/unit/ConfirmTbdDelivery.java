/*
 * Plans the delivery of the TbdUnit linked to the transaction by sending a request to the
 * equipment control handler and parsing its reply into the holder. Nothing happens once severe
 * messages exist, or when no TbdUnit is linked to the transaction.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

public class ConfirmTbdDelivery extends XpsAdaptor{

    public static final String BEAN_ID = "ConfirmTbdDelivery";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation{
        if(RoadBizUtil.haveNoSevereErrors()){
            TruckTransaction tran = inOutDao.getTran();
            if(tran != null){
                // The TbdUnit lookup below goes by the transaction key, so a transaction that is
                // not yet saved must be saved first to get one.
                if(tran.getTranGkey() == null){
                    HibernateApi.getInstance().saveOrUpdate(tran);
                }
                TbdUnit tbdUnit = TbdUnit.findByTruckTransaction(tran.getTranGkey());
                if(tbdUnit != null){
                    try
                    {
                        IEcHandler ec = getEcHandler(tran);
                        Message planDeliveryMsg = XpsMsgFactory.planTbdDeliveryRequest(inOutDao, tbdUnit);
                        Message response = ec.planDelivery(planDeliveryMsg, inOutDao.getGate().getDefaultYard());
                        if(response != null){

                            // Node extraction runs before the plan response is parsed into the
                            // holder; violations from the call or the parsing are appended to the
                            // message collector.
                            XpsMsgParser.extractNode(response);
                            XpsMsgParser.parsePlanDeliveryResponse(response, inOutDao);
                            }
                        }
                    catch(BizViolation e){
                        RoadBizUtil.appendExceptionChain(e);
                    }
                }
            }
        }
    }
}
