/*
 * Builds a two-tab chassis inspector for one truck transaction, identified by the key given to the
 * constructor. createComponent first loads a fixed list of transaction fields into _tranValues
 * with a single lookup. The three column builders then read that shared holder to fill the first
 * tab. The second tab embeds a damages inspector whose master key also comes from the holder, so
 * the fetch has to happen before any pane is built.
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

public class TranChassisInspectorPanel extends AbstractInspectorPanel {

  /**
   * Primary key of the TruckTransaction record; used for the field lookup and handed to the
   * damages panel constructor.
   */
  private Serializable _tranGkey;
  /**
   * Null until fetchValues assigns it, and replaced with fresh values on every createComponent
   * call.
   */
  private ValueHolder  _tranValues;

  public TranChassisInspectorPanel( Serializable inTranGkey ) {
    super();
    _tranGkey = inTranGkey;
  }

  public String getInspectorName() {
    return ViewHelper.getTranslation( InventoryPropertyKeys.CHASSIS );
  }

  protected ULCComponent createComponent() {
    // Has to come first, because each pane builder and the damages key override read _tranValues,
    // which is still null before this call.
    fetchValues();
    //Make the upper pane
    ULCBoxPane upperPane = new ULCBoxPane( 3, 1 );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft() );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter() );
    upperPane.add( ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight() );

    //Make the chassis pane
    ULCBoxPane chspane = new ULCBoxPane( 1, 1 );
    // BOX_LEFT_TOP keeps the three columns at their natural size in the top-left corner of the tab
    // instead of stretching them.
    chspane.add( ULCBoxPane.BOX_LEFT_TOP, upperPane );

    ULCTabbedPane totalpane = new ULCTabbedPane();
    totalpane.addTab( ViewHelper.getTranslation( RoadPropertyKeys.CHASSIS_TAB ), chspane );
    totalpane.addTab( ViewHelper.getTranslation( RoadPropertyKeys.CHASSIS_DAMAGES_TAB ), createDamagesPane() );

    return totalpane;
  }

  private ULCComponent createDamagesPane() {
    // The anonymous subclass replaces how the damages table finds its master: it uses the chassis
    // damage key from the fetched values, not the transaction key passed to the constructor.
    DamagesInspectorPanel dmgsPnl = new DamagesInspectorPanel( _tranGkey ) {
      protected void attachMasterPrimaryKey() {
        // This read depends on TRAN_CHS_DMG_GKEY being in the fetchValues list; keep the two in
        // step.
        Serializable dmgKey = (Serializable) _tranValues.getFieldValue( RoadCompoundField.TRAN_CHS_DMG_GKEY );
        getChildTableViewController().setMasterPrimaryKey( dmgKey );
      }
    };
    return dmgsPnl.getComponent();
  }

  private void fetchValues() {
    // The list must hold every field that a pane or the damages override reads.
    // TRAN_CHS_NBR_ASSIGNED and the four seal numbers are fetched but are not placed on any pane
    // in this class.
    MetafieldIdList roadFields = new MetafieldIdList();
    roadFields.add( RoadField.TRAN_LINE_ID );
    roadFields.add( RoadField.TRAN_CHS_TYPE_ID );
    roadFields.add( RoadField.TRAN_CHS_NBR_ASSIGNED );
    roadFields.add( RoadField.TRAN_CHS_TARE_WEIGHT );
    roadFields.add( RoadField.TRAN_CHS_SAFE_WEIGHT );
    roadFields.add( RoadField.TRAN_CHS_NBR );
    roadFields.add( RoadField.TRAN_CHS_OWNER_ID );
    roadFields.add( RoadField.TRAN_CHS_IS_OWNERS );
    roadFields.add( RoadField.TRAN_EQ_GRADE );
    roadFields.add( RoadField.TRAN_MATERIAL );
    roadFields.add( RoadCompoundField.TRAN_CHS_OPERATOR_ID );
    roadFields.add( RoadField.TRAN_SEAL_NBR1 );
    roadFields.add( RoadField.TRAN_SEAL_NBR2 );
    roadFields.add( RoadField.TRAN_SEAL_NBR3 );
    roadFields.add( RoadField.TRAN_SEAL_NBR4 );
    roadFields.add( RoadCompoundField.TRAN_CHS_DMG_GKEY );

    // One lookup by entity name and key returns all listed fields together, so the panes show a
    // consistent snapshot.
    _tranValues = ViewHelper.getEntityFieldValues( "TruckTransaction", _tranGkey, roadFields, true );
  }

  /**
   * Basics column, with fields shown top to bottom in the order they are added and a filler row
   * after the last one.
   */
  private ULCComponent getPaneLeft() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.CHASSIS_BASICS );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_CHS_NBR, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CHS_TYPE_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CHS_IS_OWNERS, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_MATERIAL, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_EQ_GRADE, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CHS_TARE_WEIGHT, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Ownership column: the operator (a compound field), the line and the owner.
   */
  private ULCComponent getPaneCenter() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.OWNERSHIP );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadCompoundField.TRAN_CHS_OPERATOR_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_LINE_ID, _tranValues );
    pb.addFieldToPane( RoadField.TRAN_CHS_OWNER_ID, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }

  /**
   * Capabilities column, which holds only the safe weight.
   */
  private ULCComponent getPaneRight() {
    String title = ViewHelper.getTranslation( RoadPropertyKeys.CAPABILITIES );
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder( title, true );
    pb.addFieldToPane( RoadField.TRAN_CHS_SAFE_WEIGHT, _tranValues );
    pb.addFillerRow();
    return pb.getComponent();
  }
}
