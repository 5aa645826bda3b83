package com.talbero.road.business.model;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.reference.Console;

/**
 * Links one console to one gate; validateChanges treats that pair as the natural key.
 */
public class GateConsole extends GateConsoleHbr implements IObsoleteable {

  public GateConsole() {
    // New entries start ACTIVE; the inherited field would otherwise be null.
    setGateconsoleLifeCycleState(LifeCycleStateEnum.ACTIVE);
  }

  /**
   * {@inheritDoc}
   *
   * @see IObsoleteable#setLifeCycleState(LifeCycleStateEnum)
   */
  public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
    setGateconsoleLifeCycleState(inLifeCycleState);
  }

  /**
   * {@inheritDoc}
   *
   * @see IObsoleteable#getLifeCycleState()
   */
  public LifeCycleStateEnum getLifeCycleState() {
    return getGateconsoleLifeCycleState();
  }

  /**
   * Finds GateConsole entry by two input params
   *
   * @param inConsoleGkey gkey of console
   * @param inGateGkey    gkey of gate
   * @return GateConsole instance if found, null otherwise
   */
  public static GateConsole findGateConsole(Long inConsoleGkey, Long inGateGkey) {
    DomainQuery dq = QueryUtils.createDomainQuery("GateConsole")
            .addDqPredicate(PredicateFactory.eq(RoadField.GATECONSOLE_CONSOLE, inConsoleGkey))
            .addDqPredicate(PredicateFactory.eq(RoadField.GATECONSOLE_GATE, inGateGkey));
    // Returns null when no entry matches both gkeys.
    return (GateConsole) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * Creates and saves a GateConsole entry for given console and gate.
   * @param inConsole referenced console
   * @param inGate  referenced gate
   * @return new GateConsole instance
   */
  public static GateConsole createGateConsole(Console inConsole, Gate inGate){
    GateConsole gateConsole = new GateConsole();
    gateConsole.setGateconsoleGate(inGate);
    gateConsole.setGateconsoleConsole(inConsole);
    // Saves at once with both references set; no duplicate check is made here.
    HibernateApi.getInstance().save(gateConsole);
    return gateConsole;
  }

  /**
   * Reports a duplicate natural key violation when the console is changed and an entry for
   * this console and gate already exists.
   *
   * @param inChanges field changes to validate
   * @return resulting violation, or null if none
   */
  public BizViolation validateChanges(FieldChanges inChanges) {
    BizViolation bv = super.validateChanges(inChanges);
    if (inChanges.hasFieldChange(RoadField.GATECONSOLE_CONSOLE)) {
      // Runs only when the console field changes. Both console and gate must be set, or this line
      // throws NullPointerException.
      if (findGateConsole(this.getGateconsoleConsole().getHwGkey(), this.getGateconsoleGate().getGateGkey()) != null) {
        // Chains onto any violation from super so earlier ones are kept; the gate id and console
        // id fill the message.
        bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null, this.getGateconsoleGate().getGateId(), this.getGateconsoleConsole().getHwId());
      }
    }
    return bv;
  }
}
