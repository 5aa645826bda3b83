/*
 * Stores a delay for a GateExchangeArea, measured from one of two kinds of origin: a gate stage id
 * string or an origin ExchangeArea. Each kind of origin has its own overloads of find, create,
 * find-or-create and exists, and each builds a domain query on the parent gkey plus that origin.
 * Before an insert or update, preProcessInsertOrUpdate clears the stage id whenever an origin area
 * is set, so the area takes priority. validateChanges then requires one origin and rejects a
 * second delay for the same parent and origin.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class GateExchangeAreaDelay extends GateExchangeAreaDelayHbr {


    /**
     * Prepares for finder methods
     * @param inGkey the internal database Id
     * @return The GateExchangeAreaDelay object corresponding to the gate exchange area delay key provided
     */
    public static GateExchangeAreaDelay hydrate(@NotNull final Serializable inGkey) {
        return (GateExchangeAreaDelay) HibernateApi.getInstance().load(GateExchangeAreaDelay.class, inGkey);
    }

    @Nullable
    public static GateExchangeAreaDelay findGateExchangeAreaDelay(GateExchangeArea inGatexcharea, String inOriginGateStageId) {
        // Null for either argument gives null without running a query.
        GateExchangeAreaDelay gatexchdly = null;
        if (inGatexcharea != null && inOriginGateStageId != null) {
            // Matches on the parent gkey and the stage id string; the origin area column plays no
            // part in this lookup.
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDelay")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_GATEXCHAREA, inGatexcharea.getGatexchareaGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_ORIGIN_GATE_STAGE_ID, inOriginGateStageId));
            gatexchdly = (GateExchangeAreaDelay) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        }
        return gatexchdly;
    }

    @Nullable
    public static GateExchangeAreaDelay findGateExchangeAreaDelay(GateExchangeArea inGatexcharea, ExchangeArea inOriginXcharea) {
        // Same shape as the stage-id lookup, but it matches on the origin area's gkey instead.
        GateExchangeAreaDelay gatexchdly = null;
        if (inGatexcharea != null && inOriginXcharea != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDelay")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_GATEXCHAREA, inGatexcharea.getGatexchareaGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_ORIGIN_XCHAREA, inOriginXcharea.getXchareaGkey()));
            gatexchdly = (GateExchangeAreaDelay) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        }
        return gatexchdly;
    }

    /**
     * Sets only the stage-id origin and leaves the origin area empty, then saves at once.
     */
    public static GateExchangeAreaDelay createGateExchangeAreaDelay(GateExchangeArea inGatexcharea, String inOriginGateStageId, Long inDelay) {
        GateExchangeAreaDelay gatexchdly = new GateExchangeAreaDelay();
        gatexchdly.setGatexchdlyGatexcharea(inGatexcharea);
        gatexchdly.setGatexchdlyOriginGateStageId(inOriginGateStageId);
        gatexchdly.setGatexchdlyDelay(inDelay);
        Roastery.getHibernateApi().save(gatexchdly);
        return gatexchdly;
    }

    /**
     * Sets only the origin area. If a stage id were also present, preProcessInsertOrUpdate would
     * clear it on insert.
     */
    public static GateExchangeAreaDelay createGateExchangeAreaDelay(GateExchangeArea inGatexcharea, ExchangeArea inOriginXcharea, Long inDelay) {
        GateExchangeAreaDelay gatexchdly = new GateExchangeAreaDelay();
        gatexchdly.setGatexchdlyGatexcharea(inGatexcharea);
        gatexchdly.setGatexchdlyOriginXcharea(inOriginXcharea);
        gatexchdly.setGatexchdlyDelay(inDelay);
        Roastery.getHibernateApi().save(gatexchdly);
        return gatexchdly;
    }

    /**
     * When a record exists, only its delay is overwritten and the same object is returned. For
     * example, a stored delay of 30 called with 45 comes back as the same record holding 45. The
     * create branch runs only when nothing was found.
     */
    public static GateExchangeAreaDelay findOrCreateGateExchangeAreaDelay(GateExchangeArea inGatexcharea, String inOriginGateStageId, Long inDelay) {
        GateExchangeAreaDelay gatexchdly = findGateExchangeAreaDelay(inGatexcharea, inOriginGateStageId);
        if (gatexchdly == null) {
            gatexchdly = createGateExchangeAreaDelay(inGatexcharea, inOriginGateStageId, inDelay);
        } else {
            gatexchdly.setGatexchdlyDelay(inDelay);
        }
        return gatexchdly;
    }

    /**
     * Works like the stage-id overload but matches on the origin area.
     */
    public static GateExchangeAreaDelay findOrCreateGateExchangeAreaDelay(GateExchangeArea inGatexcharea, ExchangeArea inOriginXcharea, Long inDelay) {
        GateExchangeAreaDelay gatexchdly = findGateExchangeAreaDelay(inGatexcharea, inOriginXcharea);
        if (gatexchdly == null) {
            gatexchdly = createGateExchangeAreaDelay(inGatexcharea, inOriginXcharea, inDelay);
        } else {
            gatexchdly.setGatexchdlyDelay(inDelay);
        }
        return gatexchdly;
    }

    @Nullable
    public static boolean exists(GateExchangeArea inGatexcharea, ExchangeArea inOriginXcharea) {
        // False without a query when either argument is null.
        boolean exists = false;
        if (inGatexcharea != null && inOriginXcharea != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDelay")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_GATEXCHAREA, inGatexcharea.getGatexchareaGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_ORIGIN_XCHAREA, inOriginXcharea.getXchareaGkey()));
            exists = Roastery.getHibernateApi().existsByDomainQuery(dq);
        }
        return exists;
    }

    public static boolean exists(GateExchangeArea inGatexcharea, String inStageId) {
        // The stage-id counterpart of the area check above, used by validateChanges when no origin
        // area is set.
        boolean exists = false;
        if (inGatexcharea != null && inStageId != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDelay")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_GATEXCHAREA, inGatexcharea.getGatexchareaGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHDLY_ORIGIN_GATE_STAGE_ID, inStageId));
            exists = Roastery.getHibernateApi().existsByDomainQuery(dq);
        }
        return exists;
    }

    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        // When both origins are present the area wins. For example, area A plus stage "S" leaves
        // stage null. Recording the change in inOutMoreChanges means the cleared value is also
        // written.
        if (getGatexchdlyOriginXcharea() != null) {
            setSelfAndFieldChange(RoadField.GATEXCHDLY_ORIGIN_GATE_STAGE_ID, null, inOutMoreChanges);
        }
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);
        // The checks run only when the parent field changes, and they are tried in order: origin
        // area, then stage id, then neither.
        if (inChanges.hasFieldChange(RoadField.GATEXCHDLY_GATEXCHAREA)) {
            if (getGatexchdlyOriginXcharea() != null) {
                if (exists(getGatexchdlyGatexcharea(), getGatexchdlyOriginXcharea())) {
                    // The message arguments are the parent's composite id, such as "G1-A2", and
                    // the origin area id.
                    bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null, getGatexchdlyGatexcharea().getGatexchareaId(), getGatexchdlyOriginXcharea().getXchareaId());
                }
            } else if (getGatexchdlyOriginGateStageId() != null) {
                if (exists(getGatexchdlyGatexcharea(), getGatexchdlyOriginGateStageId())) {
                    bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null, getGatexchdlyGatexcharea().getGatexchareaId(), getGatexchdlyOriginGateStageId());
                }
            } else {
                // With neither origin set, the record is rejected as needing an origin.
                bv = BizViolation.create(RoadPropertyKeys.GATE__ORIGIN_REQUIRED, bv);
            }
        }
        return bv;
    }
}
