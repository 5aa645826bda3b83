/*
 * Links a Gate to a Yard and optionally narrows which yard blocks the gate serves, through a set
 * of GateYardBlock regex masks. Static finders look up the link by yard and gate gkeys, or list
 * the links for a yard whose gate is active; findOrCreateGateYard reuses an existing link and only
 * otherwise saves a new one. isBlockServicedByGate treats a missing or empty block set as serving
 * every position, and otherwise asks each block in turn. Deletion is refused while blocks are
 * specified, and changing the yard is refused when a link for the same gate and yard is already
 * stored.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;

import java.util.Iterator;
import java.util.List;

public class GateYard extends GateYardHbr {

    /**
     * @param inYrdGkey
     * @param inGateGkey
     * @return
     */
    public static GateYard findGateYard(Long inYrdGkey, Long inGateGkey) {
        // Both gkeys are matched, so the gate/yard pair acts as the natural key; the caller in
        // findOrCreateGateYard treats a null result as "no link yet".
        final DomainQuery dq = QueryUtils.createDomainQuery("GateYard")
                .addDqPredicate(PredicateFactory.eq(RoadField.GATEYARD_YARD, inYrdGkey))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATEYARD_GATE, inGateGkey));
        return (GateYard) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }


    /**
     * @param inGate
     * @param inYard
     * @return
     */
    public static GateYard findOrCreateGateYard(final Gate inGate, final Yard inYard) {
        // Arguments go yard gkey first, then gate gkey, matching findGateYard's parameter order.
        GateYard gateYard = GateYard.findGateYard(inYard.getYrdGkey(), inGate.getGateGkey());
        if (gateYard == null) {
            // createGateYard saves immediately, so the returned link is already persistent in both
            // branches.
            gateYard = createGateYard(inGate, inYard);
        }
        return gateYard;
    }

    /**
     * Returns all gates for a given yard
     * @param inYard
     * @return
     */
    public static List<GateYard> findGatesForYard(final Yard inYard) {
        // The second predicate filters on the linked gate's life cycle state, so links to gates
        // that are not ACTIVE are left out.
        final DomainQuery dq = QueryUtils.createDomainQuery("GateYard")
                .addDqPredicate(PredicateFactory.eq(RoadField.GATEYARD_YARD, inYard.getYrdGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATEYARD_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    public static GateYard createGateYard(final Gate inGate, final Yard inYard) {
        final GateYard gateYard = new GateYard();
        gateYard.setGateyardGate(inGate);
        gateYard.setGateyardYard(inYard);
        // The setters are protected in GateYardHbr but reachable here because both classes share a
        // package.
        Roastery.getHibernateApi().save(gateYard);
        return gateYard;
    }


    /**
     * check if a block is serviced by the gate or not.
     * @param inPos
     * @return
     */
    public boolean isBlockServicedByGate(LocPosition inPos) {
        boolean isServiced = false;
        // No mask means no restriction: with a null or empty block set, every position counts as
        // serviced.
        if (getGateyardBlocks() == null || getGateyardBlocks().isEmpty()) {
            isServiced = true;
        } else {
            for (Iterator itr = getGateyardBlocks().iterator(); itr.hasNext();) {
                GateYardBlock block = (GateYardBlock) itr.next();
                // The first matching block decides; for example, with masks {"A.*", "B.*"} and
                // block name "B3", the loop returns true on the second mask, while "C1" matches
                // neither and gives false.
                if (block.isLocationMatched(inPos)) {
                    isServiced = true;
                    break;
                }
            }
        }
        return isServiced;
    }


    /**
     * does this gateyard specifies block-level servicing constraints?
     * @return
     */
    public boolean specifiesBlocks() {
        // Uses the same null/empty test as isBlockServicedByGate, so true here means positions are
        // actually filtered by mask.
        return (getGateyardBlocks() != null && !getGateyardBlocks().isEmpty());
    }

    /**
     * @return  the key of this gate yard that its GateYardBlocks refer to
     */
    public Object getGateYardBlockTableKey() {
        // Blocks reference their gate yard by this gkey; findGateYardBlock queries on the same
        // value.
        return getGateyardGkey();
    }

    @Override
    public BizViolation validateDeletion() {

        BizViolation parentBv = super.validateDeletion();

        if (specifiesBlocks()) {
            // The inherited violation is chained as the prior one, and the yard id is passed as
            // the message parameter.
            parentBv = BizViolation.create(RoadPropertyKeys.GATE__CANNOT_DELETE_GATE_YARD_WITH_YARD_BLOCKS, parentBv, getGateyardYard().getId());
        }
        return parentBv;
    }

    //-----------------------------------------------------------------------------
    /**
     * Validate the gate and yard.
     */
    @Override
    public BizViolation validateChanges( FieldChanges inChanges) {

        BizViolation bv = super.validateChanges(inChanges);

        // The duplicate test only runs when the yard field is among the changes; changing other
        // fields skips it.
        if (inChanges.hasFieldChange(RoadField.GATEYARD_YARD)) {
            GateYard gateyard = GateYard.findGateYard(getGateyardYard().getYrdGkey(), getGateyardGate().getGateGkey());
            if (gateyard != null) {
                // Any stored link found for the current gate and yard is reported as a duplicate
                // natural key, with gate id and yard id as parameters.
                bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null,
                        getGateyardGate().getGateId(), getGateyardYard().getYrdId());
            }
        }
        return bv;

    }
}
