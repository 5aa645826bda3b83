/*
 * Exports gate configurations as XML through the SNX exporter base class. createScalarQuery
 * selects only the gkey of each GateConfiguration. createOneEntityElement reads the current gkey,
 * loads that entity and lets its own toElement build the element.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxGateConfigurationExporter extends AbstractSnxXmlExporter implements SnxGateBase {

  private static final MetafieldId FCY_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.GATE_FACILITY, ArgoField.FCY_ID);
  private static final MetafieldId GATE_CONFIG_ID = MetafieldIdFactory.getCompoundMetafieldId(
          RoadField.GATE_CONFIG, RoadField.GATE_CONFIG_ID);
  private static final MetafieldId ARULESET_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.GATE_APPT_RULE_SET,
                                                                                           RoadApptsField.ARULESET_ID);

  protected SnxGateConfigurationExporter() {
    // Passes null for both the translations map and the namespace.
    super(null, null);
  }

  protected SnxGateConfigurationExporter(Map inTranslations, Namespace inNamespace) {
    super(inTranslations, inNamespace);
  }


  @Override
  protected DomainQuery createScalarQuery() {
    // Fetches gkeys only. Each full entity is loaded one at a time in createOneEntityElement.
    return QueryUtils.createDomainQuery("GateConfiguration").addDqField(RoadField.GATE_CONFIG_GKEY);
  }

  @Override
  protected Element createOneEntityElement() {
    // Reads the gkey selected by createScalarQuery, so both methods must keep using the same
    // field, GATE_CONFIG_GKEY.
    Serializable gateConfigGkey = (Serializable)getProperty(RoadField.GATE_CONFIG_GKEY);
    GateConfiguration gateConfig = (GateConfiguration)Roastery.getHibernateApi().load(GateConfiguration.class, gateConfigGkey);
    return gateConfig.toElement();
  }

  @Override
  protected MetafieldId getLifeCycleStateField() {
    // Names the field holding the configuration's life cycle state for the base exporter.
    return RoadField.GATE_CONFIG_LIFE_CYCLE_STATE;
  }
}
