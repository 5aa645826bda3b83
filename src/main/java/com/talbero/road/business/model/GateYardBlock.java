/*
 * Stores one regex mask under a GateYard and tests whether a position's block name matches it. The
 * static helpers find a block by its gate yard's gkey and the exact mask text, create and save
 * one, or find and otherwise create it; the finders return null when either argument is null.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

//-----------------------------------------------------------------------------
/**
 * Used to associate a gate with yard blocks represented by a regex.
 *
 */
public class GateYardBlock extends GateYardBlockHbr {


    /**
     * Determines if the input location is block level serviced by the yard block or not.
     * @param inPos
     * @return
     */
    public boolean isLocationMatched(LocPosition inPos) {

        boolean isLocMatched = false;
        // All three values must be non-null for a match; a position with no location id or no
        // block name is never matched.
        String blockName = inPos.getBlockName();
        if (inPos.getPosLocId() != null && getGateblkMask() != null && blockName != null) {
            // Pattern.matches requires the whole name to match: mask "A[0-9]" matches "A1" but not
            // "A12" or "XA1". The mask is compiled on every call, and an invalid mask throws
            // PatternSyntaxException.
            isLocMatched = Pattern.matches(getGateblkMask(), blockName);
        }
        return isLocMatched ;
    }

    /**
     * @param inGateYard
     * @param inMask
     * @return
     */
    public static GateYardBlock createGateYardBlock(final GateYard inGateYard, final String inMask) {
        GateYardBlock gateyardBlock = new GateYardBlock();
        gateyardBlock.setGateblkGateYard(inGateYard);
        gateyardBlock.setGateblkMask(inMask);
        // Saved at once, so a later findGateYardBlock with the same gate yard and mask finds this
        // row.
        HibernateApi.getInstance().save(gateyardBlock);
        return gateyardBlock;
    }


    /**
     * @param inGateYard
     * @param inMask
     * @return
     */
    @Nullable
    public static GateYardBlock findGateYardBlock(final GateYard inGateYard, final String inMask) {
        GateYardBlock gateYardBlock = null;
        // A null gate yard or mask returns null without querying.
        if (inGateYard != null && inMask != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateYardBlock")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEBLK_GATE_YARD, inGateYard.getGateyardGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEBLK_MASK, inMask));

            gateYardBlock = (GateYardBlock) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        }
        return gateYardBlock;
    }

    /**
     * @param inGateYard
     * @param inStringMask
     * @return
     */
    @Nullable
    public static GateYardBlock findOrCreateGateYardBlock(final GateYard inGateYard, final String inStringMask) {
        GateYardBlock gateYardBlock = null;
        // With either argument null nothing is looked up or saved and null is returned, hence the
        // @Nullable.
        if (inGateYard != null && inStringMask != null) {
            gateYardBlock = findGateYardBlock(inGateYard, inStringMask);
            if (gateYardBlock == null) {
                // Only reached when no row has this exact mask under the gate yard, which keeps
                // one row per mask and gate yard.
                gateYardBlock = createGateYardBlock(inGateYard, inStringMask);
            }
        }
        return gateYardBlock;
    }

}
