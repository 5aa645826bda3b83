/*
 * Lists the archived transactions of an archived truck visit as a child table, all set up in the
 * constructor. The controller gets two id strings and the archive field AR_TRAN_AR_TRUCK_VISIT,
 * and the visit key goes to the base class with null as the entity name.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTvdTransInspectorPanel extends AbstractChildTableViewInspectorPanel {

	/**
	 * Passing null for the entity name here contrasts with the images panel, which passes a real
	 * name to its base class.
	 */
	public ArchiveTvdTransInspectorPanel(Serializable inTvdGkey) {
		super(inTvdGkey, null,
				new DefaultVariformChildTableViewController("RODA001", "RODA004",
						RoadArchiveField.AR_TRAN_AR_TRUCK_VISIT));

	}

	@Nullable
	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(RoadPropertyKeys.TVD_TRANS);
	}
}
