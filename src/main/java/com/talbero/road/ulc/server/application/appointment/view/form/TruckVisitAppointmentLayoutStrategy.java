/*
 * Builds the truck visit appointment form as a border layout. A fixed details panel sits on top, a
 * titled centre area holds fields chosen at run time, and an associated-appointments tab sits at
 * the bottom. safeLayout must run first, because it stores the widget map and the centre container
 * that repaintDynamicFieldPanel later clears and refills. Each repaint resets every configurable
 * widget to enabled and optional, then applies each dynamic-field record's required flag and
 * display mode and lays the shown fields out in columns.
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
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.util.Dimension;

import java.util.Map;

/**
 * Class that implements the layout for the TruckVisitApp appointment form.
 */
public class TruckVisitAppointmentLayoutStrategy extends NullSafeLayoutStrategy {
	//~ Static fields/initializers ---------------------------------------------

	private static final int HSPACE = 20;
	/**
	 * HSPACE and VSPACE are the gaps given to every box pane built here, both the empty
	 * placeholder and each repainted pane.
	 */
	private static final int VSPACE = 5;
	/**
	 * Widgets keyed by metafield id, as the casts below read them; set by safeLayout and shared
	 * with every panel built afterwards, repaints included.
	 */
	private Map _formWidgets;
	/**
	 * Index at which a new column starts; breaks happen only at 9 and 18, so records past index 26
	 * keep filling the third column.
	 */
	private static final int DYNAMIC_FIELDS_PER_COLUMN_COUNT = 9;
	/**
	 * Titled centre container; null until safeLayout has run, and repaintDynamicFieldPanel does
	 * nothing while it is null.
	 */
	private ULCContainer _configuredPane;

	@Override
	protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
		_formWidgets = inOrderedFormWidgets;
		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		pane.add(createUpperPane().getComponent(), ULCBorderLayoutPane.NORTH);
		// Kept in a field so later repaints can replace its content without rebuilding the upper
		// and lower panels.
		_configuredPane = createConfiguredPane();
		pane.add(_configuredPane, ULCBorderLayoutPane.CENTER);
		pane.add(createAppointmentsTabPane().getComponent(), ULCBorderLayoutPane.SOUTH);
		return pane;
	}

	private AbstractLayoutPanel createUpperPane() {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
		panel.setTitle(ArgoPropertyKeys.DETAILS);
		panel.addLeftFieldAndLabel(RoadApptsField.TVAPPT_NBR);
		panel.addLeftFieldAndLabel(RoadApptsField.TVAPPT_GATE);
		panel.addRightFieldAndLabel(RoadApptsField.TVAPPT_REQUESTED_DATE);
		panel.addLeftFieldAndLabel(RoadApptsBizMetafield.TVAPPT_TIME_SLOT_OPENINGS);
		panel.addRightFieldAndLabel(RoadApptsField.TVAPPT_REFERENCE_NBR);
		return panel;
	}

	private AbstractLayoutPanel createAppointmentsTabPane() {
		TabLayoutPanel tabPane = new TabLayoutPanel();
		SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(_formWidgets);
		panel.setFieldWithoutLabel(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT_CHILD_TABLE_KEY);
		tabPane.addTab(new TabPanel(RoadApptsPropertyKeys.LABEL_ASSOCIATED_APPTS, panel));
		return tabPane;
	}

	private ULCContainer createConfiguredPane() {
		// Starts empty at the same size as a repainted pane, so the centre area keeps its space
		// before any dynamic fields are applied.
		ULCBoxPane pane = new ULCBoxPane(2, 0, HSPACE, VSPACE);
		pane.setPreferredSize(getPreferredDynamicPanelDimension());
		return ViewHelper.createTitledBorderPane(pane, RoadApptsPropertyKeys.TRUCK_VISIT_DEFINITION);
	}


	public void repaintDynamicFieldPanel(ValueHolder[] inDynamicFieldsVh, MetafieldIdList inAllConfigurableFields) {
		if (_configuredPane != null) {
			_configuredPane.removeAll();
			// First enable all fields and clear their mandatory property.

			if (inAllConfigurableFields != null) {
				// Resetting every configurable field first stops a field dropped from the current
				// records staying required or disabled from an earlier repaint; ids with no widget
				// in the map are skipped.
				for (int i = 0; i < inAllConfigurableFields.getSize(); i++) {
					MetafieldId id = inAllConfigurableFields.get(i);
					IFormWidget widget = (IFormWidget)_formWidgets.get(id);
					if (widget != null) {
						widget.setRequired(false);
						widget.setEnabled(true);
					}
				}
			}
			// Now, make the ones the user has picked to reflect the panel.
			int fieldCount = inDynamicFieldsVh.length;
			// rowCount (2) is the box pane's first constructor argument and also the minimum
			// number of cells filled before the final filler.
			int rowCount = 2;
			ULCBoxPane mainPane = new ULCBoxPane(rowCount, 0, HSPACE, VSPACE);
			mainPane.setPreferredSize(getPreferredDynamicPanelDimension());
			MultipleFieldLayoutPanel subPanel = new MultipleFieldLayoutPanel(_formWidgets);
			int added = 0;
			for (int i = 0; i < fieldCount; i++) {
				// The break follows the record index, not how many fields were shown, so hidden or
				// widgetless records still count toward a column; 20 records give columns for
				// indexes 0–8, 9–17 and 18–19.
				if ((i == DYNAMIC_FIELDS_PER_COLUMN_COUNT) || (i == (DYNAMIC_FIELDS_PER_COLUMN_COUNT * 2))) {
					mainPane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
					subPanel = new MultipleFieldLayoutPanel(_formWidgets);
					added++;
				}
				ValueHolder fieldVh = inDynamicFieldsVh[i];
				String metafieldIdString = (String)fieldVh.getFieldValue(ArgoFormsField.DFIELD_ID);
				// The id is stored as a string and resolved to a MetafieldId to find the widget; a
				// record whose widget is not in the map is ignored entirely.
				MetafieldId metafieldId = MetafieldIdFactory.valueOf(metafieldIdString);
				IFormWidget widget = (IFormWidget)_formWidgets.get(metafieldId);
				if (widget != null) {
					Boolean isRequired = (Boolean)fieldVh.getFieldValue(ArgoFormsField.DFIELD_REQUIRED);
					widget.setRequired(isRequired);
					DisplayModeEnum displayMode = (DisplayModeEnum)fieldVh.getFieldValue(ArgoFormsField.DFIELD_MODE);
					// Only EDITABLE enables the widget; VIEW_ONLY shows it disabled, and any other
					// mode leaves it disabled and out of the panel.
					if (DisplayModeEnum.EDITABLE.equals(displayMode)) {
						widget.setEnabled(true);
					} else {
						widget.setEnabled(false);
					}
					if (DisplayModeEnum.EDITABLE.equals(displayMode) || DisplayModeEnum.VIEW_ONLY.equals(displayMode)) {
						subPanel.addFieldAndLabel(metafieldId);
					}

				}
			}
			// The last column is always added, even when empty, so an empty record array still
			// yields one column plus one filler.
			mainPane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
			added++;
			// add up empty panes to relax the look
			for (; added < rowCount; added++) {
				mainPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
			}

			// A final expanding filler, given rowCount as its leading argument, takes up the space
			// left over after the columns.
			mainPane.add(rowCount, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
			_configuredPane.add(mainPane);
		}
	}

	/**
	 * The same 600 by 140 size serves the placeholder and every repaint, so the centre area keeps
	 * one size.
	 */
	private static Dimension getPreferredDynamicPanelDimension() {
		return new Dimension(600, 140);
	}
}
