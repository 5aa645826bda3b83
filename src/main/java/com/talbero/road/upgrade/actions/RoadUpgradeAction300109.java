/*
 * Moves gate exchange-area settings from the deprecated per-gate tables onto the ExchangeArea
 * entity. upgradeTask collects every Yard key in a global transaction, then runs doUpgradeForScope
 * once per yard in a yard-scoped system transaction and merges each yard's messages. For each gate
 * of the thread's facility, every deprecated area is matched to an ExchangeArea by id. Settings
 * are copied only when that area is created or reactivated here, and truck visit images are
 * pointed at the new area. After all of a gate's areas are linked, the old delays into each area
 * are recreated against the new gate link. doUpgrade always throws, so this step only runs through
 * upgradeTask.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneAssignmentSequenceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadDeprecatedField;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.ExchangeAreaDelayDeprecated;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateExchangeArea;
import com.talbero.road.business.model.GateExchangeAreaDelay;
import com.talbero.road.business.model.GateExchangeAreaDeprecated;
import com.talbero.road.business.model.TruckVisitImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Distrubute the deprecated GateExchangeArea data.
 * 
 * To make existing setting is not lost during upgrade, the existing data will be will be used to create the new structures under new ExchangeArea
 * entity.
 *
 * If an active ExchangeArea with such id exists - it will be used as is. If ExchangeArea is OBSOLETE - it will be reactivated.
 * For a created or reactivated ExchangeArea, the "flow sequence", "buffer size" etc. settings will be propagated up into the ExchangeArea.
 */
public class RoadUpgradeAction300109 extends AbstractRoadUpgradeAction {

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300109.class);
    private static final Integer BUILD_NUMBER = 300109;

    @Override
    public Integer getBuildNumber() {
        return BUILD_NUMBER;
    }

    @Override
    public MessageCollector upgradeTask() {

        LOGGER.warn("Starting " + getClassName());

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        List<Serializable> yrdGkeyList = getScopeGkeys("Yard");
        for (Serializable yrdGkey : yrdGkeyList) {
            // The yard's gkey sets the user context scope, so ContextHelper.getThreadFacility
            // inside the callback resolves to that yard's facility.
            PersistenceTemplate ptYard = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yrdGkey));

            MessageCollector mcScoped = (MessageCollector) ptYard.invoke(new CarinaPersistenceCallback() {
                @Override
                protected void doInTransaction() {
                    doUpgradeForScope();
                }
            });

            // Each yard's messages are appended to one collector that spans all yards.
            for (UserMessage um : (List<UserMessage>) mcScoped.getMessages()) {
                mc.appendMessage(um);
            }
        }

        LOGGER.warn(getClassName() + " finished");

        return mc;
    }

    private List<Serializable> getScopeGkeys(final String inScopeEntity) {
        final List<Serializable> gkeyList = new ArrayList<Serializable>();

        // Keys are read in a global, unscoped system context, so every row of the named entity is
        // returned whatever the scope.
        PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        ptGlobal.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
                gkeyList.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
            }
        });
        return gkeyList;
    }

    @Override
    public void doUpgrade() {
        // The work needs a yard-scoped context, which only upgradeTask sets up, so a direct call
        // fails at once.
        throw new SystemRuntimeException("Upgrade can only be called with yard context");
    }

    /**
     * 1. Get all the exchange areas from existing xchareas. 2. Set these to the respective xcharea data values. 3. Map the existing gate -
     * xchareas with the new xcharea and the gates 4. Map the existing the exchange area delays with the new gate exchange area.
     */
    protected void doUpgradeForScope() {

        // Remembers, for the current yard, which gate first created or reactivated each exchange
        // area id; it is used only to name that gate in the warning when a later gate reuses the
        // id.
        Map<String, Gate> gatexchareaMap = new HashMap<String, Gate>();

        for (Gate gate : Gate.findAllGatesForFacility(ContextHelper.getThreadFacility())) {

            // Links each old per-gate area to its new gate link, so the delay pass can run after
            // all of this gate's areas exist.
            Map<GateExchangeAreaDeprecated, GateExchangeArea> oldnewxchareaMap = new HashMap<GateExchangeAreaDeprecated, GateExchangeArea>();

            List<GateExchangeAreaDeprecated> gatexchareas = findDeprecatedExchangeAreasForGate(gate);
            for (GateExchangeAreaDeprecated oldGatexcharea : gatexchareas) {

                String xchareaId = oldGatexcharea.getXchareaId();
                // A null state filter finds the area in any life-cycle state, so an OBSOLETE one
                // can be reactivated rather than created a second time.
                ExchangeArea xcharea = ExchangeArea.findById(xchareaId, (LifeCycleStateEnum) null);
                if (xcharea == null || LifeCycleStateEnum.OBSOLETE.equals(xcharea.getLifeCycleState())) {
                    if (xcharea == null) {
                        xcharea = ExchangeArea.create(xchareaId);

                    } else {
                        xcharea.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                    }
                    gatexchareaMap.put(xchareaId, gate);
                    // Settings are copied only for a new or reactivated area; a missing lane
                    // assignment sequence defaults to RAND, and the max truck length takes the old
                    // max TEU value.
                    LaneAssignmentSequenceEnum assignmentSequence = oldGatexcharea.getXchareaLaneAssignmentSequence() != null ?
                            oldGatexcharea.getXchareaLaneAssignmentSequence() :
                            LaneAssignmentSequenceEnum.RAND;
                    xcharea.setXchareaLaneAssignmentSequence(assignmentSequence);
                    xcharea.setXchareaMaxTruckLength(oldGatexcharea.getXchareaMaxTeu());
                    xcharea.setXchareaTruckFlowSeqNbr(oldGatexcharea.getXchareaTruckFlowSeqNbr());
                    xcharea.setXchareaBufferSize(oldGatexcharea.getXchareaBufferSize());
                    xcharea.setXchareaTrucksStaged(oldGatexcharea.getXchareaTrucksStaged());
                    xcharea.setXchareaTrucksQueued(oldGatexcharea.getXchareaTrucksQueued());
                } else {
                    // An area that was already active is left as it is; the warning shows "?" when
                    // it was active before this upgrade rather than set up from an earlier gate.
                    Gate alreadyDefinedGate = gatexchareaMap.get(xchareaId);
                    String alreadyDefinedGateId = alreadyDefinedGate != null ? alreadyDefinedGate.getGateId() : "?";
                    LOGGER.warn("IGNORING Exchange area " + xchareaId + " for gate " + gate.getGateId() + " - it is already defined from gate " + alreadyDefinedGateId);
                }

                // Runs in both branches: every truck visit image recorded against the old area
                // gets the new area's gkey as its captured exchange area.
                for (TruckVisitImage tvimg : findTruckVisitImageByExchangeArea(oldGatexcharea)) {
                    tvimg.setFieldValue(RoadField.TVIMG_EXCHANGE_AREA_CAPTURED, xcharea.getXchareaGkey());
                }

                // An existing gate link is reused and a warning is logged, so running the step
                // again does not duplicate links.
                GateExchangeArea gatexcharea = GateExchangeArea.findGateExchangeArea(gate, xcharea);
                if (gatexcharea == null)
                    gatexcharea = GateExchangeArea.createGateExchangeArea(gate, xcharea);
                else {
                    LOGGER.warn("IGNORING creation of GateExchangeArea " + xchareaId + " for gate " + gate.getGateId() + " - it already exisits");
                }

                oldnewxchareaMap.put(oldGatexcharea, gatexcharea);
            }

            for (Map.Entry<GateExchangeAreaDeprecated, GateExchangeArea> entry : oldnewxchareaMap.entrySet()) {
                GateExchangeAreaDeprecated oldGatexcharea = entry.getKey();
                GateExchangeArea gatexcharea = entry.getValue();

                // Delays are keyed by their old destination area. A source area is found or
                // created by id; otherwise the source gate stage's id is used. A delay with
                // neither source is skipped.
                for (ExchangeAreaDelayDeprecated oldGatexchdly : findExchangeAreaDelaysByDestExchangeArea(oldGatexcharea)) {
                    if (oldGatexchdly.getXchdlyFromXcharea() != null) {
                        ExchangeArea fromXcharea =
                                ExchangeArea.findOrCreate(oldGatexchdly.getXchdlyFromXcharea().getXchareaId());
                        GateExchangeAreaDelay.findOrCreateGateExchangeAreaDelay(gatexcharea, fromXcharea, oldGatexchdly.getXchdlyDelay());
                    } else {
                        GateConfigStage stage = oldGatexchdly.getXchdlyFromGateStage();
                        if (stage != null) {
                            GateExchangeAreaDelay.findOrCreateGateExchangeAreaDelay(gatexcharea, stage.getStageId(),
                                    oldGatexchdly.getXchdlyDelay());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the deprecated exchange-area rows owned by the given gate, matched by gate gkey.
     */
    private List<GateExchangeAreaDeprecated> findDeprecatedExchangeAreasForGate(Gate inGate) {
        final DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDeprecated")
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHAREA_GATE, inGate.getGateGkey()));
        return (List<GateExchangeAreaDeprecated>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    @Nullable
    private List<ExchangeAreaDelayDeprecated> findExchangeAreaDelaysByDestExchangeArea(@NotNull GateExchangeAreaDeprecated inDestXchArea) {
        final DomainQuery dq = QueryUtils.createDomainQuery("ExchangeAreaDelayDeprecated")
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHDLY_TO_XCHAREA, inDestXchArea.getXchareaGkey()));
        return (List<ExchangeAreaDelayDeprecated>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Finds truck visit images whose deprecated exchange-area field holds the old area's gkey.
     */
    public static List<TruckVisitImage> findTruckVisitImageByExchangeArea(GateExchangeAreaDeprecated inGatexcharea) {
        final DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitImage")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVIMG_EXCHANGE_AREA_DEPRECATED, inGatexcharea.getXchareaGkey()));
        return (List<TruckVisitImage>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

}
