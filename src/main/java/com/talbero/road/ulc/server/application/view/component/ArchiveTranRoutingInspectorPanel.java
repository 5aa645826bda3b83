/*
 * Builds a read-only routing view for one archived truck transaction. createComponent first loads
 * a fixed list of archive field values for the constructor's key into _tranValues. Three pane
 * builders then read that shared holder: a carrier pane and a ports pane sit side by side on top,
 * and a titled group-and-notes pane sits below. Each pane method reads _tranValues, so the fetch
 * must run before any of them on every build.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTranRoutingInspectorPanel extends AbstractInspectorPanel {


	/**
	 * Key of the archived transaction to load, set once in the constructor and used only by
	 * fetchTransactionValues.
	 */
	private Serializable _arTranGkey;
	/**
	 * Holder shared by getPaneLeft, getPaneRight and getPaneLower; it stays null until
	 * createComponent has called fetchTransactionValues.
	 */
	private ValueHolder	_tranValues;


	public ArchiveTranRoutingInspectorPanel(Serializable inArchivedTranGkey) {
		_arTranGkey = inArchivedTranGkey;
	}

	@Nullable
	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ROUTING);
	}

	/**
	 * Each call fetches the values again and builds new panes, so every build shows the archive
	 * data as it stands at that moment.
	 */
	protected ULCComponent createComponent() {

		// This must come first, because all three pane methods below read _tranValues and would
		// otherwise see null or an older holder.
		fetchTransactionValues();

		//divide the top section in 2 horizontal panes.
		ULCBoxPane upperPane = new ULCBoxPane(2, 1);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

		ULCComponent lowerComponent = getPaneLower();

		// The outer pane is one column with two rows; the upper row is added with BOX_EXPAND_TOP
		// and the lower with BOX_EXPAND_EXPAND.
		ULCBoxPane totalpane = new ULCBoxPane(1, 2);
		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
		totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, lowerComponent);

		return totalpane;
	}

	private void fetchTransactionValues() {
		// Gathers every field id into one list so a single ViewHelper call returns all the values
		// the panes need.
		MetafieldIdList fields = new MetafieldIdList();
		fields.add(RoadArchiveField.AR_TRAN_CARRIER_VISIT_ID);
		fields.add(RoadArchiveField.AR_TRAN_LOAD_POINT_ID);
		fields.add(RoadArchiveField.AR_TRAN_DISCHARGE_POINT1_ID);
		fields.add(RoadArchiveField.AR_TRAN_DISCHARGE_POINT2_ID);
		fields.add(RoadArchiveField.AR_TRAN_DISCHARGE_POINT3_ID);
		fields.add(RoadArchiveField.AR_TRAN_GROUP_ID);
		fields.add(RoadArchiveField.AR_TRAN_OPTIONAL_POD1_ID);
		fields.add(RoadArchiveField.AR_TRAN_ORIGIN);
		fields.add(RoadArchiveField.AR_TRAN_DESTINATION);
		fields.add(RoadArchiveField.AR_TRAN_CONSIGNEE);
		fields.add(RoadArchiveField.AR_TRAN_SHIPPER);
		fields.add(RoadArchiveField.AR_TRAN_TRKC_ID);
		fields.add(RoadArchiveField.AR_TRAN_NOTES);

		fields.add(RoadArchiveField.AR_TRAN_LOAD_POINT_ID);
		fields.add(RoadArchiveField.AR_TRAN_DISCHARGE_POINT1_ID);
		fields.add(RoadArchiveField.AR_TRAN_DISCHARGE_POINT2_ID);
		fields.add(RoadArchiveField.AR_TRAN_OPTIONAL_POD1_ID);

		fields.add(RoadArchiveField.AR_TRAN_LINE_ID);

		// Fetches the listed fields of the "ArchiveTruckTransaction" entity for _arTranGkey with
		// true as the last argument, which the lane panel passes as false.
		_tranValues = ViewHelper.getEntityFieldValues("ArchiveTruckTransaction",
				_arTranGkey, fields, true);

	}

	/**
	 * Builds the titled carrier pane, with rows for the line id, carrier visit id, visit number
	 * and TRKC id in the order they are added.
	 */
	private ULCComponent getPaneLeft() {
		String title = ViewHelper.getTranslation(RoadPropertyKeys.CARRIER);
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

		pb.addFieldToPane(RoadArchiveField.AR_TRAN_LINE_ID, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_CARRIER_VISIT_ID, _tranValues);
		pb.addFieldToPane(RoadCompoundField.TRAN_CV_VISIT_NBR, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_TRKC_ID, _tranValues);

		// The filler row comes after the last field row in every pane built here.
		pb.addFillerRow();
		return pb.getComponent();
	}

	/**
	 * Builds the titled ports pane, with the destination first, the load and two discharge points
	 * next, and the origin last.
	 */
	private ULCComponent getPaneRight() {
		String title = ViewHelper.getTranslation(RoadPropertyKeys.PORTS);
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

		pb.addFieldToPane(RoadArchiveField.AR_TRAN_DESTINATION, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_LOAD_POINT_ID, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_DISCHARGE_POINT1_ID, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_DISCHARGE_POINT2_ID, _tranValues);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_ORIGIN, _tranValues);

		pb.addFillerRow();
		return pb.getComponent();
	}


	/**
	 * Builds an untitled pane with the two-flag form of addFieldToPane for the group and notes
	 * rows, then wraps it in a border titled with the literal text "Etc.".
	 */
	private ULCComponent getPaneLower() {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_GROUP_ID, _tranValues, true, false);
		pb.addFieldToPane(RoadArchiveField.AR_TRAN_NOTES, _tranValues, true, false);
		pb.addFillerRow();
		return ViewHelper.createTitledBorderPane(pb.getComponent(), "Etc.");
	}


}
