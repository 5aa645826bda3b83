/*
 * Shows the four lane ids of an archived truck visit details record in one titled, scrollable
 * pane. createComponent fetches the values on each build and hands the holder straight to the pane
 * builder, so the only field kept is the key.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCScrollPane;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTvdLaneInspectorPanel extends AbstractInspectorPanel {

	/**
	 * Primary key of the ArchiveTruckVisitDetails record; it is the only state the panel keeps.
	 */
	private Serializable _arTvdPrimaryKey;


	public ArchiveTvdLaneInspectorPanel(Serializable inArTvdPrimaryKey) {

		_arTvdPrimaryKey = inArTvdPrimaryKey;

	}

	@Nullable
	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(RoadPropertyKeys.TVD_LANES);
	}

	/**
	 * The holder is local to this call rather than stored, so each build works from a fresh fetch.
	 */
	protected ULCComponent createComponent() {
		ValueHolder values = fetchValues();
		ULCBoxPane upperPane = new ULCBoxPane(false);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft(values));

		return upperPane;
	}

	/**
	 * Fetches the entry, exchange, exit and trouble lane ids with false as the last argument,
	 * where the transaction panels pass true.
	 */
	private ValueHolder fetchValues() {
		MetafieldIdList fields = new MetafieldIdList();
		fields.add(RoadArchiveField.AR_TVDTLS_ENTRY_LANE_ID);
		fields.add(RoadArchiveField.AR_TVDTLS_EXCHANGE_LANE_ID);
		fields.add(RoadArchiveField.AR_TVDTLS_EXIT_LANE_ID);
		fields.add(RoadArchiveField.AR_TVDTLS_TROUBLE_LANE_ID);

		ValueHolder fieldValues = ViewHelper.getEntityFieldValues("ArchiveTruckVisitDetails",
				_arTvdPrimaryKey, fields, false);

		return fieldValues;
	}


	/**
	 * The pane title uses the same translation key as getInspectorName, and its rows follow the
	 * same order as the fetch list.
	 */
	private ULCComponent getPaneLeft(ValueHolder inValues) {
		String title = ViewHelper.getTranslation(RoadPropertyKeys.TVD_LANES);

		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
		pb.addFieldToPane(RoadArchiveField.AR_TVDTLS_ENTRY_LANE_ID, inValues);
		pb.addFieldToPane(RoadArchiveField.AR_TVDTLS_EXCHANGE_LANE_ID, inValues);
		pb.addFieldToPane(RoadArchiveField.AR_TVDTLS_EXIT_LANE_ID, inValues);
		pb.addFieldToPane(RoadArchiveField.AR_TVDTLS_TROUBLE_LANE_ID, inValues);

		pb.addFillerRow();

		// Wrapping the pane in a scroll pane keeps all four rows reachable when the inspector is
		// shorter than the pane.
		return new ULCScrollPane(pb.getComponent());
	}

}
