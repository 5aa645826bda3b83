/*
 * Models the link between a gate and an exchange area as a persisted entity whose natural key is
 * the pair of their gkeys. Static lookups build a domain query on both gkeys, and
 * findOrCreateGateExchangeArea falls back to createGateExchangeArea, which saves at once.
 * validateChanges reuses exists to reject a second record for the same pair, and getGatexchareaId
 * builds the readable id that GateExchangeAreaDelay puts into its own violation messages.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class GateExchangeArea extends GateExchangeAreaHbr implements IObsoleteable {

    /**
     * New instances start ACTIVE, so createGateExchangeArea saves an active record without a
     * separate lifecycle call.
     */
    public GateExchangeArea() {
        setLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * The IObsoleteable lifecycle accessors read and write the mapped gatexcharea lifecycle
     * property, so the generic state and the stored column are one value.
     */
    @Override
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setGatexchareaLifeCycleState(inLifeCycleState);
    }

    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getGatexchareaLifeCycleState();
    }

    /**
     * Prepares for finder methods
     * @param inGkey the internal database Id
     * @return The GateExchangeArea object corresponding to the gate key provided
     */
    public static GateExchangeArea hydrate(@NotNull final Serializable inGkey) {
        return (GateExchangeArea) HibernateApi.getInstance().load(GateExchangeArea.class, inGkey);
    }

    /***
     * Constructs and returns Gate Exchange Area ID
     * @return Gate Exchange Area ID
     */
    public String getGatexchareaId(){
        // Both the gate and the exchange area must be set, or this dereferences null. For example,
        // gate id "G1" and area id "A2" give "G1-A2".
        String gateId = getGatexchareaGate().getGateId();
        String xchareaId = getGatexchareaXcharea().getXchareaId();
        return gateId + "-" + xchareaId;
    }

    @Nullable
    public static GateExchangeArea findGateExchangeArea(Gate inGate, ExchangeArea inXcharea) {
        // When either argument is null the result stays null and no query runs.
        GateExchangeArea gatexcharea = null;
        if (inGate != null && inXcharea != null) {
            // Both predicates compare gkeys, so the lookup matches on the gate and area pair that
            // validateChanges treats as the natural key.
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeArea")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHAREA_GATE, inGate.getGateGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHAREA_XCHAREA, inXcharea.getXchareaGkey()));
            gatexcharea = (GateExchangeArea) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
        }
        return gatexcharea;
    }

    @Nullable
    public static GateExchangeArea findOrCreateGateExchangeArea(Gate inGate, ExchangeArea inXcharea) {
        // Null input gives null; otherwise an existing record for the pair is returned, or a new
        // one is created and saved.
        GateExchangeArea gatexcharea = null;
        if (inGate != null && inXcharea != null) {
            gatexcharea = findGateExchangeArea(inGate, inXcharea);
            if (gatexcharea == null) {
                gatexcharea = createGateExchangeArea(inGate, inXcharea);
            }
        }
        return gatexcharea;
    }

    @Nullable
    public static boolean exists(Gate inGate, ExchangeArea inXcharea) {
        // Null input gives false without querying.
        boolean exists = false;
        if (inGate != null && inXcharea != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeArea")
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHAREA_GATE, inGate.getGateGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATEXCHAREA_XCHAREA, inXcharea.getXchareaGkey()));
            exists = Roastery.getHibernateApi().existsByDomainQuery(dq);
        }
        return exists;
    }

    @Nullable
    public static GateExchangeArea createGateExchangeArea(Gate inGate, ExchangeArea inXcharea) {
        GateExchangeArea gatexcharea = new GateExchangeArea();
        gatexcharea.setGatexchareaGate(inGate);
        gatexcharea.setGatexchareaXcharea(inXcharea);
        // The save happens here, so callers get a record that is already registered with the
        // persistence layer.
        Roastery.getHibernateApi().save(gatexcharea);
        return gatexcharea;
    }

    /**
     * The key used for the delay table is this record's own gkey.
     */
    public Object getGateExchangeAreaDelayTableKey() {
        return getGatexchareaGkey();
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Any violation found here is chained onto the superclass result, so earlier violations
        // are kept.
        BizViolation bv = super.validateChanges(inChanges);
        // The duplicate check runs only when the exchange area field is in the change set. The
        // message carries the gate id and the area id.
        if (inChanges.hasFieldChange(RoadField.GATEXCHAREA_XCHAREA)) {
            if (exists(getGatexchareaGate(), getGatexchareaXcharea())) {
                bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null, getGatexchareaGate().getGateId(), getGatexchareaXcharea().getXchareaId());
            }
        }
        return bv;
    }
}
