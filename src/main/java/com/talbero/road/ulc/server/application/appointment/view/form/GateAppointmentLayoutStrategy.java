/*
 * Lays out the gate appointment form in a border layout: truck and appointment details at the top,
 * a titled configurable region in the center, and the requested date with time slot openings at
 * the bottom. safeLayout saves the widget map and the center container in fields.
 * repaintDynamicFieldPanel later rebuilds that center region from per-field definitions, setting
 * each widget's required and enabled state and placing the visible ones in columns of up to nine
 * definitions. safeLayout has to run first; until then, repaint does nothing.
 */
package com.talbero.road.ulc.server.application.appointment.view.form;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.web.RoadApptsGuiMetafield;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.util.Dimension;

import java.util.Map;

public class GateAppointmentLayoutStrategy extends NullSafeLayoutStrategy
{

    private static final int HSPACE = 20;
    private static final int VSPACE = 5;

	/**
	 * Set by safeLayout and read by every helper and by repaintDynamicFieldPanel to look up
	 * widgets by metafield id.
	 */
	private Map _formWidgets;

	protected ULCComponent safeLayout( Map inOrderedFormWidgets )
    {
        // Assigned before any helper runs, because each helper builds its panel over this map.
        _formWidgets = inOrderedFormWidgets;

        ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
        pane.add(createUpperPane().getComponent(), ULCBorderLayoutPane.NORTH);
        // Kept in a field so repaintDynamicFieldPanel can clear and refill this same container
        // later.
        _configuredPane = createConfiguredPane();
        pane.add(_configuredPane, ULCBorderLayoutPane.CENTER);
        pane.add(createAppDatePane().getComponent(), ULCBorderLayoutPane.SOUTH);
        return pane;
    }

    private AbstractLayoutPanel createUpperPane( )
    {
        // Details are split over two columns in call order. Number and gate both go left before
        // the first right entry, transaction type.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
        panel.setTitle(ArgoPropertyKeys.DETAILS);
        panel.addLeftFieldAndLabel(RoadApptsField.GAPPT_NBR);
        panel.addLeftFieldAndLabel(RoadApptsField.GAPPT_GATE );
        panel.addRightFieldAndLabel(RoadApptsField.GAPPT_TRAN_TYPE);
        panel.addLeftFieldAndLabel(RoadApptsField.GAPPT_LINE_OPERATOR );
        panel.addRightFieldAndLabel(RoadApptsField.GAPPT_TRUCKING_COMPANY);
        panel.addLeftFieldAndLabel(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR);
        panel.addRightFieldAndLabel(RoadApptsGuiMetafield.GAPPT_TRUCK_DRIVER);
        panel.addLeftFieldAndLabel(RoadApptsGuiMetafield.GAPPT_REFERENCE_NBR);
        return panel;
    }

    private AbstractLayoutPanel createAppDatePane()
    {
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
        panel.setTitle( RoadApptsPropertyKeys.APPT_TIME );
        panel.addLeftFieldAndLabel( RoadApptsField.GAPPT_REQUESTED_DATE );
        panel.addRightFieldAndLabel( RoadApptsBizMetafield.GAPPT_TIME_SLOT_OPENINGS );
        return panel;
    }

    private ULCContainer createConfiguredPane() {
        // Starts empty at the fixed dynamic-panel size. The stored container is whatever
        // ViewHelper.createTitledBorderPane returns, and repaint clears and fills that container.
        ULCBoxPane pane = new ULCBoxPane(2, 0, HSPACE, VSPACE);
        pane.setPreferredSize(getPreferredDynamicPanelDimension());
        return ViewHelper.createTitledBorderPane(pane,
                RoadApptsPropertyKeys.UNIT_DEFINITION);
    }
   /**
     * Repaints the dynamic field panel region using the field definitions in inDynamicFieldsVh.
     *
     * @param inDynamicFieldsVh
     * @param inAllConfigurableFields
     */
    public void repaintDynamicFieldPanel(ValueHolder[] inDynamicFieldsVh, MetafieldIdList inAllConfigurableFields ) {
    	// Before safeLayout has run this is null and the call does nothing, so early calls are
    	// silently ignored.
    	if( _configuredPane != null )
       	{
            // Clearing first lets repeated repaints replace the region instead of stacking copies
            // of it.
            _configuredPane.removeAll();

            int fieldCount = inDynamicFieldsVh.length;
            final int rowCount = 2;
            ULCBoxPane mainPane = new ULCBoxPane(rowCount, 0, HSPACE, VSPACE);
            mainPane.setPreferredSize(getPreferredDynamicPanelDimension());
            MultipleFieldLayoutPanel subPanel = new MultipleFieldLayoutPanel(_formWidgets);
            Boolean isRequired;
            int added = 0;
            for (int i =0; i < fieldCount; i++)
            {
            	// A new column starts at definition indexes 9 and 18 only. With 20 definitions,
            	// the columns take 9, 9 and 2. Indexes count all definitions, including ones never
            	// shown, so a column can show fewer than nine fields.
            	if (i ==DYNAMIC_FIELDS_PER_COLUMN_COUNT || i ==2*DYNAMIC_FIELDS_PER_COLUMN_COUNT )
                {
                    mainPane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
                    subPanel = new MultipleFieldLayoutPanel(_formWidgets);
                    added++;
                }
               ValueHolder fieldVh = inDynamicFieldsVh[i];
               // The definition stores the field id as a string, which is turned into a
               // MetafieldId to find its widget. If the map has no widget for it, the lookup
               // yields null.
               String metafieldIdString = (String)fieldVh.getFieldValue(ArgoFormsField.DFIELD_ID);
               MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString);
               IFormWidget widget = (IFormWidget)_formWidgets.get(metafieldId);
               DisplayModeEnum displayMode = (DisplayModeEnum)fieldVh.getFieldValue(ArgoFormsField.DFIELD_MODE);
               isRequired = (Boolean)fieldVh.getFieldValue(ArgoFormsField.DFIELD_REQUIRED);
               // Only an existing widget gets its required and enabled state changed. The field
               // may still be added below even when its widget is null.
               if(widget != null){
                   widget.setRequired(isRequired);
                   // Only EDITABLE enables the widget. VIEW_ONLY and every other mode disable it.
                   if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
                       widget.setEnabled(true);
                   } else {
                       widget.setEnabled(false);
                   }
               }
                // Fields in any mode other than EDITABLE or VIEW_ONLY are left out of the layout,
                // though their widget has already been disabled above.
                if (DisplayModeEnum.EDITABLE.equals(displayMode) || DisplayModeEnum.VIEW_ONLY.equals(displayMode)) {
                   subPanel.addFieldAndLabel(metafieldId);
                }
            }

            // The last column is always added, even when empty. `added` counts the columns placed.
            mainPane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
            added++;

            // Pads with fillers until at least two cells are used. With 5 definitions, added is 1
            // and one filler follows. With 20, added is 3 and no filler is added.
            for (; added < rowCount; added++)
            {
                mainPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
            }
            // A filler spanning both columns takes up the remaining height below the field
            // columns.
            mainPane.add(rowCount, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
            _configuredPane.add(mainPane);
        }
    }


    private static final int DYNAMIC_FIELDS_PER_COLUMN_COUNT = 9;
    private ULCContainer _configuredPane;
    /**
     * Fixed 600 by 300, used both for the initial empty pane and for every rebuilt one.
     */
    private static Dimension getPreferredDynamicPanelDimension() {
        return new Dimension(600, 300);
    }
}
