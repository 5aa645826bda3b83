/*
 * Imports one gate configuration from an XML element. The element's name attribute is the
 * configuration id. An active configuration with that id belonging to the thread's operator is
 * reused when one is found, otherwise a new one is made, and convertXMLToConfiguration then
 * applies the element to it.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.portal.GateConfigurationConstants;

import org.jdom.Element;

public class SnxGateConfigurationImporter extends AbstractSnxEntityImporter implements GateConfigurationConstants {

  @Override
  public void parseElement(Element inElement) throws BizViolation {
    // Records the name attribute as this element's identifier before any lookup.
    recordIdentifier(inElement, "name");
    String gateConfigId = inElement.getAttributeValue("name");
    // Matches on id, on the current thread's operator and on the ACTIVE state, so a configuration
    // in another state or belonging to another operator is not reused.
    DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration")
            .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_ID, gateConfigId))
            .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_OPERATOR, ContextHelper.getThreadOperatorKey()))
            .addDqPredicate(PredicateFactory.eq(RoadField.GATE_CONFIG_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

    GateConfiguration config = (GateConfiguration)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    // With no match, a new GateConfiguration receives the element's contents instead.
    if (config == null) {
      config = new GateConfiguration();
    }
    config.convertXMLToConfiguration(inElement);
  }
}
