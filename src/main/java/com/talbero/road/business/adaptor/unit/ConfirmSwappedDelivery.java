/*
 * Handles a delivery where the container handed out differs from the one entered at the gate. It
 * finds the active unit of the assigned container and sends a swap plan request for it. On a
 * reply, it applies the plan, refreshes that unit's routing, starts its delivery and makes it the
 * transaction's unit. Before that, the transaction's container damages are passed with the
 * original unit and its primary equipment to the damage cloning helper.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.community.message.Message;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;

/**
 *
 * Sends a planDelivery message to inform the terminal that
 * the requested container has been swapped at the gate for another container.
 *
 */

public class ConfirmSwappedDelivery extends XpsAdaptor {

    public static final String BEAN_ID = "confirmSwapDelivery";

    @Override
    public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation {
        if (RoadBizUtil.haveNoSevereErrors() && inOutDao.getTran() != null) {
            TruckTransaction tran = inOutDao.getTran();
            String ctrNbr = tran.getTranCtrNbr();
            String ctrNbrAssigned = tran.getTranCtrNbrAssigned();

            // Only when an assigned container is set and differs from the entered container.

            if (ctrNbrAssigned != null && ((ctrNbr != null && !ctrNbr.equals(ctrNbrAssigned)) || (ctrNbr == null))) {
                IEcHandler ec = null;
                UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                Container ctr = Container.findContainer(ctrNbrAssigned);
                Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
                Unit orgUnit = tran.getTranUnit();
                // This runs before the transaction's damages may be replaced below, so the helper
                // still receives the damages recorded for the entered container.
                if (orgUnit != null && tran.getTranCtrDmg() != null) {
                    RoadBizUtil.cloneDamages(orgUnit, orgUnit.getPrimaryEq(), tran.getTranCtrDmg());
                }
                // If no active unit holds the assigned container, nothing is sent.
                if (unit != null) {
                    // Save the transaction; this is not done if its already in the database
                    if (tran.getTranGkey() == null) {
                        HibernateApi.getInstance().saveOrUpdate(tran);
                    } else {
                        // use the damages of the swapped in unit instead.
                        Equipment eq = Equipment.findEquipment(ctrNbrAssigned);
                        UnitEquipDamages assignedCtrDamage = unit.getDamages(eq);
                        if (assignedCtrDamage != null) {
                            tran.setTranCtrDmg(assignedCtrDamage);
                        } else {
                            tran.setTranCtrDmg(null);
                        }
                    }

                    Message msg = XpsMsgFactory.planSwapDeliveryRequest(inOutDao, unit);
                    try {
                        ec = getEcHandler(tran);
                        Message response = ec.planDelivery(msg, inOutDao.getGate().getDefaultYard());

                        // Runs after the reply arrives, even a null one; a thrown violation skips
                        // it.
                        markXpsTPCErrorAsSevere();
                        if (response != null) {
                            XpsMsgParser.parsePlanDeliveryResponse(response, inOutDao);
                            unit.updateUnitRouting(unit.getUnitRouting());

                            // once plan delivery is successful, initiate the move to active state.
                            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
                            if (ufv != null) {
                                ufv.initiateDeliveryOrLoad();
                            }

                            // Delivery plan is accepted, now assign the swapped in unit to the transaction.
                            tran.setTranCtrNbrAssigned(ctrNbrAssigned);
                            tran.setTranUnit(unit);
                        }
                    } catch (BizViolation e) {
                        RoadBizUtil.appendExceptionChain(e);
                    }
                }
            }
        }
    }
}
