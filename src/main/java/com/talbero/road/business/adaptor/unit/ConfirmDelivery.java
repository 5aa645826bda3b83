/*
 * Asks the equipment control handler to plan the delivery of the transaction's unit. When a plan
 * comes back, it applies the plan to the transaction, refreshes the unit routing and starts the
 * delivery on the unit's active facility visit. Before sending the request, it records the visit's
 * carrier as the facility visit's actual outbound carrier and saves a transaction that has no key
 * yet. When severe messages exist, nothing is sent and the holder is marked as having skipped the
 * call.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.community.message.Message;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

public class ConfirmDelivery extends XpsAdaptor{

    public static final String BEAN_ID = "confirmDelivery";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation{
        if(RoadBizUtil.haveNoSevereErrors()){
            TruckTransaction tran = inOutDao.getTran();
            if(tran != null){
                Unit unit = tran.getTranUnit();
                if (unit != null) {
                    // The actual outbound carrier is left alone for units whose dray status is
                    // offsite, and whenever the facility visit, the truck visit or its carrier
                    // visit is missing.
                    if (!DrayStatusEnum.OFFSITE.equals(unit.getUnitDrayStatus()) && tran.getTranUfv() != null && inOutDao.getTv() != null && inOutDao.getTv().getCvdCv() != null) {
                        tran.getTranUfv().setFieldValue(InventoryField.UFV_ACTUAL_OB_CV, inOutDao.getTv().getCvdCv());
                    }

                    if(tran.getTranGkey() == null){
                        //Save the transaction; this is not done if its already in the database
                        HibernateApi.getInstance().saveOrUpdate(tran);
                    }
                    // The request is built from the holder after the save above and is sent
                    // against the gate's default yard.
                    Message msg = XpsMsgFactory.planDeliveryRequest(inOutDao);
                    try
                    {
                        IEcHandler ec = getEcHandler(tran);
                        Message response = ec.planDelivery(msg, inOutDao.getGate().getDefaultYard());

                        // Runs after the reply and before parsing, even when the reply is null; a
                        // thrown violation skips it and is appended to the message collector
                        // instead.
                        markXpsTPCErrorAsSevere();
                        if(response != null){
                            XpsMsgParser.parsePlanDeliveryResponse(response, inOutDao);
                            unit.updateUnitRouting(unit.getUnitRouting());

                            // once plan delivery is successful, initiate the move to active state.
                            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                            if (ufv != null) {
                                ufv.initiateDeliveryOrLoad();
                            }
                        }
                    }
                    catch(BizViolation e){
                        RoadBizUtil.appendExceptionChain(e);
                    }
                }
            }
        }
        else{
            inOutDao.setXpsCallSkipped(true);
        }
    }
}
