/*
 * Builds a two-tab container inspector for one truck transaction, identified by the key given to
 * the constructor. createComponent loads all required transaction fields into _tranValues with a
 * single lookup. Six column builders then read that shared holder: three columns in an upper row
 * and three in a lower row. The second tab embeds a damages inspector keyed by the container
 * damage key taken from the same holder. The fetch therefore has to finish before any pane or the
 * damages override runs.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.DamagesInspectorPanel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTabbedPane;

import java.io.Serializable;

public class TranEquipmentInspectorPanel extends AbstractInspectorPanel {

  /**
   * Primary key of the TruckTransaction record; used for the field lookup and handed to the
   * damages panel constructor.
   */
  private Serializable _tranGkey;
  /**
   * Null until fetchValues assigns it, and reloaded on every createComponent call.
   */
  private ValueHolder  _tranValues;

  public TranEquipmentInspectorPanel( Serializable inTranGkey ) {
    super();
    _tranGkey = inTranGkey;
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation( InventoryPropertyKeys.CONTAINER );
  }

  protected ULCComponent createComponent() {
    // Must run before the pane builders and the damages override, all of which read _tranValues.
    fetchValues();
    //Make the upper pane
    ULCBoxPane upperPane = new ULCBoxPane( 3, 1 );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft() );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter() );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight() );

    //Make the lower pane
    ULCBoxPane lowerPane = new ULCBoxPane( 3, 1 );
    lowerPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerLeft() );
    lowerPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerCenter() );
    lowerPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerRight() );

    //Make the equipment pane
    ULCBoxPane ctrpane = new ULCBoxPane( 1, 2 );
    ctrpane.add( ULCBoxPane.BOX_EXPAND_TOP, upperPane );
    ctrpane.add( ULCBoxPane.BOX_EXPAND_EXPAND, lowerPane );

    ULCTabbedPane totalpane = new ULCTabbedPane();
    totalpane.addTab( "Container", ctrpane );
    totalpane.addTab( "Container Damages", createDamagesPane() );

    return totalpane;
  }

  private ULCComponent createDamagesPane() {
    // Overrides the master key of the damages table with the container damage key from the fetched
    // values instead of the transaction key.
    DamagesInspectorPanel dmgsPnl = new DamagesInspectorPanel( _tranGkey ) {
      protected void attachMasterPrimaryKey() {
        // This read depends on TRAN_CTR_DMG_GKEY being in the fetchValues list; keep the two in
        // step.
        Serializable dmgKey = (Serializable) _tranValues.getFieldValue( RoadCompoundField.TRAN_CTR_DMG_GKEY );
        getChildTableViewController().setMasterPrimaryKey( dmgKey );
      }
    };
    return dmgsPnl.getComponent();
  }

  private void fetchValues() {
    // Each field listed here is read by exactly one of the six panes or by the damages override.
    // Adding a field to a pane without adding it here leaves that pane reading a value that was
    // never fetched.
    MetafieldIdList roadFields = new MetafieldIdList();
    roadFields.add( RoadField.TRAN_LINE_ID );
    roadFields.add( RoadField.TRAN_CTR_NBR );
    roadFields.add( RoadField.TRAN_CTR_OWNER_ID );
    roadFields.add( RoadField.TRAN_CTR_NBR_ASSIGNED );
    roadFields.add( RoadField.TRAN_CTR_TYPE_ID );
    roadFields.add( RoadField.TRAN_EQ_GRADE );
    roadFields.add( RoadField.TRAN_MATERIAL );
    roadFields.add( RoadField.TRAN_CTR_TARE_WEIGHT );
    roadFields.add( RoadField.TRAN_CTR_SAFE_WEIGHT );
    roadFields.add( RoadField.TRAN_CTR_GROSS_WEIGHT );
    roadFields.add( RoadCompoundField.TRAN_CTR_OPERATOR_ID );
    roadFields.add( RoadField.TRAN_SEAL_NBR1 );
    roadFields.add( RoadField.TRAN_SEAL_NBR2 );
    roadFields.add( RoadField.TRAN_SEAL_NBR3 );
    roadFields.add( RoadField.TRAN_SEAL_NBR4 );
    roadFields.add( RoadField.TRAN_CTR_IS_SEALED );
    roadFields.add( RoadCompoundField.TRAN_CTR_DMG_GKEY );
    roadFields.add( RoadField.TRAN_OOG_TOP );
    roadFields.add( RoadField.TRAN_OOG_FRONT );
    roadFields.add( RoadField.TRAN_OOG_LEFT );
    roadFields.add( RoadField.TRAN_OOG_RIGHT );
    roadFields.add( RoadField.TRAN_OOG_BACK );
    roadFields.add( RoadField.TRAN_CTR_TRUCK_POSITION );
    roadFields.add( RoadField.TRAN_CTR_DOOR_DIRECTION );

    // A single lookup by entity name and key, so every pane shows values from the same fetch.
    _tranValues = ViewHelper.getEntityFieldValues( "TruckTransaction", _tranGkey, roadFields, true );
  }

  /**
   * Basics column, with seven fields in the order added, including both gross and tare weight.
   */
  private ULCComponent getPaneLeft() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.CONTAINER_BASICS );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_CTR_NBR, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_NBR_ASSIGNED, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_TYPE_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_MATERIAL, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_EQ_GRADE, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_GROSS_WEIGHT, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_TARE_WEIGHT, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Ownership column: the operator (a compound field), the line and the owner.
   */
  private ULCComponent getPaneCenter() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.OWNERSHIP );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadCompoundField.TRAN_CTR_OPERATOR_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_LINE_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_OWNER_ID, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Capabilities column, which holds only the safe weight.
   */
  private ULCComponent getPaneRight() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.CAPABILITIES );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_CTR_SAFE_WEIGHT, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Four seal numbers followed by the sealed flag.
   */
  private ULCComponent getPaneLowerLeft() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.SEALS );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_SEAL_NBR1, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_SEAL_NBR2, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_SEAL_NBR3, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_SEAL_NBR4, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_IS_SEALED, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * One out-of-gauge field per side: top, front, left, right and back.
   */
  private ULCComponent getPaneLowerCenter() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.OOG );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_OOG_TOP, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_OOG_FRONT, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_OOG_LEFT, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_OOG_RIGHT, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_OOG_BACK, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Door direction and truck position, which fit none of the other groups.
   */
  private ULCComponent getPaneLowerRight() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.OTHERS );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_CTR_DOOR_DIRECTION, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CTR_TRUCK_POSITION, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

}
