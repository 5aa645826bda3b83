/*
 * Copies the CHE id and position of an internal truck's carry-underway work instruction onto the
 * holder's transaction, or reports that none was found. When the transaction has a container, the
 * WI is searched among the yard-visit WIs of that container's active unit and must be carried by
 * this truck. Without a container, a query picks the truck's most recently dispatched
 * carry-underway WI. Both searches return null for a null or external truck or one with an empty
 * id. A missing WI adds a message at the holder's severity, keyed by which search ran.
 */
package com.talbero.road.business.adaptor.workinstruction;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.MoveHistory;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Finds the underway work instruction carried by an internal truck and copies its CHE and
 * position onto the transaction. Reports a message when no such work instruction is found.
 */


public class ReadInternalMove extends XpsAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "readInternalMove";

    public void execute(TransactionAndVisitHolder inTvTranHolder) {
        final TruckTransaction tran = inTvTranHolder.getTran();

        final Truck truck = inTvTranHolder.getTv().getTvdtlsTruck();
        final Container ctr = tran.getTranContainer();
        WorkInstruction wi;
        PropertyKey noWiMsgKey;

        // The container decides both the search and the message key, so the report shows whether
        // truck plus container or the truck alone was searched.
        if (ctr != null) {
            //Try to get the moves for the same truck and the container
            wi = findWorkInstructionUnderwayForTruckAndContainer(truck, ctr);
            noWiMsgKey = RoadPropertyKeys.GATE__NO_MOVE_FOR_TRUCK_CONTAINER;
        } else {
            wi = findWorkInstructionUnderwayForTruck(truck);
            noWiMsgKey = RoadPropertyKeys.GATE__NO_MOVE_FOR_TRUCK;
        }

        if (wi != null) {
            final LocPosition wiPos = wi.getWiPosition();
            final MoveHistory mvhs = wi.getWiMoveHistory();
            // The put CHE id from the move history becomes the transaction's CHE id, and the
            // position's slot becomes the ticket position before the full position is applied.
            tran.setTranCheId(mvhs.getMvhsPutCheId());
            tran.setTranCtrTicketPosId(wiPos.getPosSlot());
            tran.updateCtrPosition(wiPos);
        } else {
            try {
                MessageLevel msgLevel = RoadBizUtil.getSeverity(inTvTranHolder);
                // A null severity means no message is added. The truck id argument is blank text
                // when there is no truck, and the container argument is null when there is no
                // container.
                if (msgLevel != null) {
                    RoadBizUtil.appendMessage(msgLevel, noWiMsgKey,
                                              (truck != null) ? truck.getTruckId() : "",
                                              (ctr != null) ? ctr.getEqIdFull() : null);
                }
            } catch (BizViolation bve) {
                // A BizViolation from the severity lookup or the message append is chained rather
                // than thrown.
                RoadBizUtil.appendExceptionChain(bve);
            }
        }
    }


    /**
     * Finds the underway work instruction, if any, of the active unit for inCtr that is being carried by inTruck.
     *
     * @return WorkInstruction, may be null
     */

    private static WorkInstruction findWorkInstructionUnderwayForTruckAndContainer(Truck inTruck, Container inCtr) {
        // Stays null unless a WI matches.
        WorkInstruction wiThisTruck = null;

        // Only internal trucks with a non-empty id are searched; any other truck gives null
        // without a lookup.
        if (inTruck != null && inTruck.isInternal() && StringUtils.hasLength(inTruck.getTruckId())) {
            final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            // The active unit is looked up for the container in the thread's complex.
            final Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), inCtr);

            if (unit != null) {
                // The yard visit is taken at the thread's complex, facility and yard keys.
                final UnitYardVisit uyv = Unit.getUyvForUnit(ContextHelper.getThreadComplexKey() , ContextHelper.getThreadFacilityKey(), ContextHelper.getThreadYardKey(), unit);
                if (uyv != null && uyv.getUyvWiList() != null) {
                    for (WorkInstruction wi : uyv.getUyvWiList()) {
                            MoveHistory mvhs = wi.getWiMoveHistory();
                            //Carried move, assigned to this truck
                            if (WiMoveStageEnum.CARRY_UNDERWAY.equals(wi.getWiMoveStage()) && inTruck.getTruckId().equals(mvhs.getMvhsCarryCheId())) {
                                // Every WI in the list is checked and the last match wins. With
                                // two carry-underway WIs whose carry CHE id equals this truck id,
                                // the later one in list order is returned.
                                wiThisTruck = wi;
                            }
                        }
                    }
                }
            }
            return wiThisTruck;
        }

    /**
     * Finds the most recently dispatched underway work instruction, if any, carried by inTruck.
     *
     * @return WorkInstruction, may be null
     */
    private static WorkInstruction findWorkInstructionUnderwayForTruck(Truck inTruck) {
        WorkInstruction wi = null;

        // This is the same guard as the container search: a null or external truck, or one with an
        // empty id, gives null without a query.
        if (inTruck != null && inTruck.isInternal() && StringUtils.hasLength(inTruck.getTruckId())) {
            DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
            .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_STAGE, WiMoveStageEnum.CARRY_UNDERWAY))
            .addDqPredicate(PredicateFactory.eq(UnitField.WI_CARRY_CHE_ID, inTruck.getTruckId()));

            // Descending dispatch time puts the most recently dispatched WI first.
            dq.addDqOrdering(Ordering.desc(UnitField.WI_CARRY_CHE_DISPATCH_TIME));

            List<WorkInstruction> wis =
                HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

            // Only the first row is used, and an empty result leaves the result null.
            if (!wis.isEmpty()) {
                wi = wis.get(0);
            }
        }

        return wi;
    }
}
