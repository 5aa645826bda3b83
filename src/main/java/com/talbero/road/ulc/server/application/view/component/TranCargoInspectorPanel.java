/*
 * Builds a two-tab inspector for the breakbulk cargo of a truck transaction. The first tab has
 * bill-of-lading and delivery-order panes side by side above a titled table of cargo lots, and the
 * second tab holds a cargo damages table. The lots panel is kept in a field and reused on later
 * builds by resetting its key and refreshing it, while the damages panel is created anew on each
 * build. dispose releases the lots panel before the base class cleans up.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTabbedPane;

import java.io.Serializable;

public class TranCargoInspectorPanel extends AbstractInspectorPanel {

    private Serializable _tranGkey;
    private ValueHolder _tranValues;

    /**
     * The lots panel is created on the first build, reused on later ones and cleared by dispose.
     */
    private TranCargoLotsInspectorPanel _tranCargoLotsInspectorPanel;


    public TranCargoInspectorPanel(Serializable inTranGkey) {
        _tranGkey = inTranGkey;
    }


    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadPropertyKeys.LABEL_BREAKBULK);
    }

    @Override
    protected ULCComponent createComponent() {

        // This must run before getPaneLeft and getPaneRight, which both read _tranValues.
        fetchTransactionValues();

        //divide the top section in 2 horizontal panes.
        final ULCBoxPane upperPane = new ULCBoxPane(2, 1);
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

        // The first build, or the first after dispose, creates the lots panel; later builds point
        // the existing panel at _tranGkey and refresh it so its rows match the current data.
        if (_tranCargoLotsInspectorPanel == null) {
            _tranCargoLotsInspectorPanel = new TranCargoLotsInspectorPanel(_tranGkey);
        }
        else {
            _tranCargoLotsInspectorPanel.setPrimaryKey(_tranGkey);
            _tranCargoLotsInspectorPanel.refresh();
        }

        final ULCComponent cargoLotsPane = ViewHelper.createTitledBorderPane(_tranCargoLotsInspectorPanel.getComponent(),
                RoadPropertyKeys.LABEL_CARGO_LOTS);

        final ULCBoxPane breakBulkPane = new ULCBoxPane(1, 2);
        breakBulkPane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
        breakBulkPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, cargoLotsPane);

        String breakBulkLabel = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_BREAKBULK);
        String damageLabel = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_CARGO_DAMAGE);

        ULCTabbedPane totalpane = new ULCTabbedPane();
        totalpane.addTab(breakBulkLabel, breakBulkPane);
        // The damages tab is built from a new TranCargoDamagesInspectorPanel on every call and is
        // not kept in a field.
        totalpane.addTab(damageLabel, createDamagesPane());

        return totalpane;
    }

    private ULCComponent createDamagesPane() {
        TranCargoDamagesInspectorPanel dmgsPnl = new TranCargoDamagesInspectorPanel(_tranGkey);
        return dmgsPnl.getComponent();
    }

    /**
     * Loads the bill-of-lading and service-order values of the "TruckTransaction" entity for
     * _tranGkey, covering exactly the seven fields the two upper panes show.
     */
    private void fetchTransactionValues() {
        MetafieldIdList fields = new MetafieldIdList();
        fields.add(RoadCompoundField.TRAN_BL_ITEM_NBR);
        fields.add(RoadCompoundField.TRAN_CARGO_SOIT_BL_ITEM_NBR);
        fields.add(RoadField.TRAN_BL_NBR);
        fields.add(RoadField.TRAN_BL_ITEM_QTY);
        fields.add(RoadField.TRAN_BL_ITEM_QTY_MOVED);
        fields.add(RoadField.TRAN_CARGO_SERVICE_ORDER_NBR);
        fields.add(RoadCompoundField.TRAN_CARGO_SOIT_QTY_ORDERED);

        _tranValues = ViewHelper.getEntityFieldValues("TruckTransaction", _tranGkey, fields, true);
    }

    /**
     * Bill-of-lading pane: the number, item number, item quantity and quantity moved, in that
     * order.
     */
    private ULCComponent getPaneLeft() {
        String title = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_BILLS_OF_LADING);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
        pb.addFieldToPane(RoadField.TRAN_BL_NBR, _tranValues);
        pb.addFieldToPane(RoadCompoundField.TRAN_BL_ITEM_NBR, _tranValues);
        pb.addFieldToPane(RoadField.TRAN_BL_ITEM_QTY, _tranValues);
        pb.addFieldToPane(RoadField.TRAN_BL_ITEM_QTY_MOVED, _tranValues);
        pb.addFillerRow();
        return pb.getComponent();
    }

    /**
     * Delivery-order pane: the service order number, its item's bill-of-lading item number and the
     * quantity ordered.
     */
    private ULCComponent getPaneRight() {
        String title = ViewHelper.getTranslation(RoadPropertyKeys.LABEL_DELIVERY_ORDER);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        pb.addFieldToPane(RoadField.TRAN_CARGO_SERVICE_ORDER_NBR, _tranValues);
        pb.addFieldToPane(RoadCompoundField.TRAN_CARGO_SOIT_BL_ITEM_NBR, _tranValues);
        pb.addFieldToPane(RoadCompoundField.TRAN_CARGO_SOIT_QTY_ORDERED, _tranValues);
        pb.addFillerRow();
        return pb.getComponent();
    }

    /**
     * Nulling the field after disposing it makes the next createComponent build a new lots panel
     * instead of refreshing a disposed one.
     */
    @Override
    public void dispose() {
        if (_tranCargoLotsInspectorPanel != null) {
            _tranCargoLotsInspectorPanel.dispose();
            _tranCargoLotsInspectorPanel = null;
        }

        super.dispose();
    }
}
