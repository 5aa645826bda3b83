/*
 * Builds a goods inspector for one truck transaction. A titled General box holds commodity code,
 * description, freight kind and hazard flag, and a hazards inspector sits below it.
 * createComponent fetches the fields each time it runs and reads the hazards key from them through
 * a compound field id. It keeps one hazards panel across calls, creating it on the first call and
 * repointing it on later ones. dispose releases that panel before the base class cleans up.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.HazardsInspectorPanel;
import com.talbero.road.RoadField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

public class TranGoodsInspectorPanel extends AbstractInspectorPanel {

  public TranGoodsInspectorPanel( Serializable inTranGkey ) {
    super();
    // _tranGkey and _hazardsInspectorPanel are declared at the end of the class.
    _tranGkey = inTranGkey;
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation( InventoryPropertyKeys.INSPECTOR_GOODS );
  }

  protected ULCComponent createComponent() {
    // Values are fetched fresh on every call, so a rebuilt component reflects the current record.
    ValueHolder currentValues = fetchValues();
    // TRAN_HZRD_GKEY is also in the fetch list, which is what makes this read return the hazards
    // key.
    Serializable hazardsGkey = (Serializable) currentValues.getFieldValue( TRAN_HZRD_GKEY );

    ULCContainer generalPane = createGeneralPane( currentValues );
    // On the first call the hazards panel is created with the key. On later calls the same panel
    // gets the new key and a refresh, so it is not rebuilt.
    if ( _hazardsInspectorPanel == null ) {
      _hazardsInspectorPanel = new HazardsInspectorPanel( hazardsGkey );
    }
    else {
      _hazardsInspectorPanel.setPrimaryKey( hazardsGkey );
      _hazardsInspectorPanel.refresh();
    }

    ULCComponent hazardsPane = ViewHelper.createTitledBorderPane( _hazardsInspectorPanel.getComponent(), "Hazardous Cargo Details" );

    // Vertical box: the General box keeps its height at the top, and the hazards pane takes the
    // remaining space.
    ULCBoxPane inspectorPane = new ULCBoxPane( true );
    inspectorPane.add( ULCBoxPane.BOX_EXPAND_TOP, generalPane );
    inspectorPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, hazardsPane );
    return inspectorPane;
  }


  private ValueHolder fetchValues() {
    MetafieldIdList fields = new MetafieldIdList();
    fields.add( RoadField.TRAN_COMMODITY_CODE );
    fields.add( RoadField.TRAN_COMMODITY_DESCRIPTION );
    fields.add( RoadField.TRAN_IS_HAZARD );
    fields.add( RoadField.TRAN_CTR_FREIGHT_KIND );
    fields.add( RoadField.TRAN_HAZ );
    fields.add( TRAN_HZRD_GKEY );
    return ViewHelper.getEntityFieldValues( "TruckTransaction", _tranGkey, fields, true );
  }

  private ULCContainer createGeneralPane( ValueHolder inCurrentValues ) {
    // Two by two grid; the four single-field panes below fill its cells in add order.
    ULCBoxPane generalInspectorPanel = new ULCBoxPane( 2, 2 );
    generalInspectorPanel.add( ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane( inCurrentValues, RoadField.TRAN_COMMODITY_CODE ) );
    generalInspectorPanel.add( ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane( inCurrentValues, RoadField.TRAN_COMMODITY_DESCRIPTION ) );
    generalInspectorPanel.add( ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane( inCurrentValues, RoadField.TRAN_CTR_FREIGHT_KIND ) );
    generalInspectorPanel.add( ULCBoxPane.BOX_EXPAND_EXPAND, getDetailGeneralPane( inCurrentValues, RoadField.TRAN_IS_HAZARD ) );
    return ViewHelper.createTitledBorderPane( generalInspectorPanel, "General" );
  }

  private ULCComponent getDetailGeneralPane( ValueHolder inValues, MetafieldId inFieldId ) {
    // A null title and the false flag give an untitled pane that holds just one field.
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( null, false );
    pb.addFieldToPane( inFieldId, inValues );
    return pb.getComponent();
  }

  /**
   * Setting the field to null after disposing means a later createComponent builds a new hazards
   * panel instead of reusing the disposed one.
   */
  public void dispose() {
    if ( _hazardsInspectorPanel != null ) {
      _hazardsInspectorPanel.dispose();
      _hazardsInspectorPanel = null;
    }
    super.dispose();
  }

  /**
   * Compound id that follows TRAN_HAZ to its HZRD_GKEY. It is used both in the fetch list and in
   * the value read, so both places refer to the same id.
   */
  private static MetafieldId TRAN_HZRD_GKEY = MetafieldIdFactory.getCompoundMetafieldId( RoadField.TRAN_HAZ, InventoryField.HZRD_GKEY );

  private Serializable        _tranGkey;
  private HazardsInspectorPanel _hazardsInspectorPanel;
}
