/*
 * Builds a two-column inspector for the routing data of one gate appointment. createComponent
 * loads the field values once through fetchValues and hands the same ValueHolder to both pane
 * builders. The left pane shows vessel visit and port fields, and the right pane shows origin,
 * destination, shipper and consignee. Every field that either pane displays is requested in
 * fetchValues. The appointment key is fixed at construction, and a null key gives an empty value
 * set instead of an entity lookup.
 */
package com.talbero.road.ulc.server.application.appointment.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

public class GateAppointmentRoutingInspectorPanel extends AbstractInspectorPanel {

    /**
     * Key of the gate appointment to show. It may be null, and fetchValues then skips the lookup.
     */
    private Serializable _gapptGkey;

    public GateAppointmentRoutingInspectorPanel(Serializable inGapptGkey) {
        super();
        _gapptGkey = inGapptGkey;
    }

    /**
     * One fetch serves both panes, so both sides reflect the same read. ULCBoxPane(2, 1) makes two
     * columns in one row, and the panes fill them left then right in the order they are added.
     */
    protected ULCComponent createComponent() {
        ValueHolder values = fetchValues();
        ULCBoxPane upperPane = new ULCBoxPane(2, 1);
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft(values));
        upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight(values));
        return upperPane;
    }

    private ValueHolder fetchValues() {

        // Ten fields are requested: the six vessel and port fields used by getPaneLeft and the
        // four shipment fields used by getPaneRight. Any field added to a pane should also be
        // added here.
        MetafieldIdList fields = new MetafieldIdList();

        fields.add(RoadCompoundField.GAPPT_VESSEL_VISIT_ID);
        fields.add(RoadCompoundField.GAPPT_POL_ID);
        fields.add(RoadCompoundField.GAPPT_POD1_ID);
        fields.add(RoadCompoundField.GAPPT_POD2_ID);
        fields.add(RoadCompoundField.GAPPT_OPTIONAL_POD1_ID);
        fields.add(RoadCompoundField.GAPPT_OPTIONAL_POD2_ID);
        fields.add(RoadApptsField.GAPPT_ORIGIN);
        fields.add(RoadApptsField.GAPPT_DESTINATION);
        fields.add(RoadCompoundField.GAPPT_SHIPPER_ID);
        fields.add(RoadCompoundField.GAPPT_CONSIGNEE_ID);

        // no appointment yet: show an empty value set
        if (_gapptGkey == null) {
            return new ValueObject("GateAppointment");
        }

        // Reads only the listed fields of the GateAppointment entity with this key, not the whole
        // entity.
        return ViewHelper.getEntityFieldValues("GateAppointment", _gapptGkey, fields, false);
    }

    /**
     * Adds fields in display order, top to bottom, under a translated section title. A filler row
     * ends the pane.
     */
    private ULCComponent getPaneLeft(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(RoadApptsPropertyKeys.GAPPT_INSPECTOR_RTG_VESSEL_VISIT_INFO);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        pb.addFieldToPane(RoadCompoundField.GAPPT_VESSEL_VISIT_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_POL_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_POD1_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_POD2_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_OPTIONAL_POD1_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_OPTIONAL_POD2_ID, inValues);
        pb.addFillerRow();

        return pb.getComponent();
    }

    /**
     * Same pattern as the left pane, with the four shipment fields fetched in fetchValues.
     */
    private ULCComponent getPaneRight(ValueHolder inValues) {
        String title = ViewHelper.getTranslation(RoadApptsPropertyKeys.GAPPT_INSPECTOR_RTG_SHIPMENT_INFO);
        SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

        pb.addFieldToPane(RoadApptsField.GAPPT_ORIGIN, inValues);
        pb.addFieldToPane(RoadApptsField.GAPPT_DESTINATION, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_SHIPPER_ID, inValues);
        pb.addFieldToPane(RoadCompoundField.GAPPT_CONSIGNEE_ID, inValues);
        pb.addFillerRow();

        return pb.getComponent();
    }

    public String getInspectorName() {
        return ViewHelper.getTranslation(RoadApptsPropertyKeys.GAPPT_INSPECTOR_ROUTING);
    }
}
