/*
 * Shows the equipment details of one archived truck transaction as a read-only inspector with two
 * tabs. createComponent first loads all needed field values of the ArchiveTruckTransaction entity
 * into _tranValues in a single fetch. It then builds six titled column panes from that holder and
 * places them in two rows of three on the first tab. The second tab hosts an archived damages
 * panel whose master key comes from the same fetched values, so fetchValues must run before any
 * pane or the damages tab is built.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.view.component.ArchiveDamagesInspectorPanel;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadArchiveCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTabbedPane;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * This Panel will list all Archived Truck Transaction Equipment Details
 *
 */
public class ArchiveTranEquipmentInspectorPanel extends AbstractInspectorPanel {

  /**
   * Primary key of the archived transaction; it is used both to fetch the field values and as the
   * constructor argument of the damages panel.
   */
  private Serializable _arTranGkey;
  /**
   * Field values loaded by fetchValues and shared by every pane builder and by the damages panel;
   * it stays null until createComponent has run.
   */
  private ValueHolder _tranValues;

  public ArchiveTranEquipmentInspectorPanel(Serializable inArchivedTranGkey) {
    _arTranGkey = inArchivedTranGkey;
  }

  @Nullable
  public String getInspectorName() {
    // Returns the translated container label, while the two tab titles set in createComponent are
    // fixed strings.
    return ViewHelper.getTranslation(InventoryPropertyKeys.CONTAINER);
  }

  protected ULCComponent createComponent() {
    // Loads _tranValues first, because each getPane method and the damages tab read only from it.
    fetchValues();
    // Three columns in one row holding the basics, ownership and capabilities panes, added left to
    // right in the order below.
    ULCBoxPane upperPane = new ULCBoxPane(3, 1);
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter());
    upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

    // Second row of three columns holding the seals, OOG and remaining fields.
    ULCBoxPane lowerPane = new ULCBoxPane(3, 1);
    lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerLeft());
    lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerCenter());
    lowerPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLowerRight());

    // One column with two rows; the upper pane uses BOX_EXPAND_TOP so it stays at the top while
    // the lower pane expands into the rest of the space.
    ULCBoxPane ctrpane = new ULCBoxPane(1, 2);
    ctrpane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
    ctrpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, lowerPane);

    ULCTabbedPane totalpane = new ULCTabbedPane();
    totalpane.addTab("Container", ctrpane);
    totalpane.addTab("Container Damages", createArchivedDamagesPane());
    return totalpane;
  }

  private ULCComponent createArchivedDamagesPane() {
    // The damages panel is built with the transaction key, but attachMasterPrimaryKey is
    // overridden so the child table is keyed by the damage key read from _tranValues instead.
    ArchiveDamagesInspectorPanel dmgsPnl = new ArchiveDamagesInspectorPanel(_arTranGkey) {
      @Override
      protected void attachMasterPrimaryKey() {
        // This value is available only because fetchValues puts AR_TRAN_CTR_DMG_GKEY in its field
        // list; removing it there would leave this lookup without a fetched value.
        Serializable dmgKey = (Serializable)_tranValues.getFieldValue(RoadArchiveCompoundField.AR_TRAN_CTR_DMG_GKEY);
        getChildTableViewController().setMasterPrimaryKey(dmgKey);
      }
    };
    return dmgsPnl.getComponent();
  }

  private void fetchValues() {
    // Every field fetched here is either shown by one of the six panes or used as the damages key,
    // and any field a pane shows must be listed here, because the panes read only from this one
    // holder.
    MetafieldIdList roadArchiveFields = new MetafieldIdList();
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_LINE_ID);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_NBR);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_OWNER_ID);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_NBR_ASSIGNED);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_TYPE_ID);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_EQ_GRADE_ID);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_MATERIAL);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_TARE_WEIGHT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_TANK_RAILS);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_SAFE_WEIGHT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_GROSS_WEIGHT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_OPERATOR_ID);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR1);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR2);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR3);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_SEAL_NBR4);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_IS_SEALED);
    roadArchiveFields.add(RoadArchiveCompoundField.AR_TRAN_CTR_DMG_GKEY);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_OOG_TOP);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_OOG_FRONT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_OOG_LEFT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_OOG_RIGHT);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_OOG_BACK);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_DOOR_DIRECTION);
    roadArchiveFields.add(RoadArchiveField.AR_TRAN_CTR_TRUCK_POSITION);
    // One fetch for the ArchiveTruckTransaction entity with the key given at construction; the
    // result replaces _tranValues each time createComponent runs.
    _tranValues = ViewHelper.getEntityFieldValues("ArchiveTruckTransaction", _arTranGkey, roadArchiveFields, true);
  }

  private ULCComponent getPaneLeft() {
    // Each pane follows the same pattern: a translated title, one row per field in the order
    // added, then a filler row after the last field.
    String title = ViewHelper.getTranslation(RoadPropertyKeys.CONTAINER_BASICS);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_NBR, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_NBR_ASSIGNED, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_TYPE_ID, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_MATERIAL, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_EQ_GRADE_ID, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_GROSS_WEIGHT, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_TARE_WEIGHT, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_TANK_RAILS, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneCenter() {
    String title = ViewHelper.getTranslation(RoadPropertyKeys.OWNERSHIP);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_OPERATOR_ID, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_LINE_ID, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_OWNER_ID, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneRight() {
    String title = ViewHelper.getTranslation(RoadPropertyKeys.CAPABILITIES);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    // The safe weight is the only field under capabilities, so this column holds a single field
    // row.
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_SAFE_WEIGHT, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneLowerLeft() {
    String title = ViewHelper.getTranslation(RoadPropertyKeys.SEALS);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_SEAL_NBR1, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_SEAL_NBR2, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_SEAL_NBR3, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_SEAL_NBR4, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_IS_SEALED, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneLowerCenter() {
    String title = ViewHelper.getTranslation(RoadPropertyKeys.OOG);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_OOG_TOP, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_OOG_FRONT, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_OOG_LEFT, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_OOG_RIGHT, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_OOG_BACK, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }

  private ULCComponent getPaneLowerRight() {
    String title = ViewHelper.getTranslation(RoadPropertyKeys.OTHERS);
    SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_DOOR_DIRECTION, _tranValues);
    pb.addFieldToPane(RoadArchiveField.AR_TRAN_CTR_TRUCK_POSITION, _tranValues);
    pb.addFillerRow();
    return pb.getComponent();
  }


}
