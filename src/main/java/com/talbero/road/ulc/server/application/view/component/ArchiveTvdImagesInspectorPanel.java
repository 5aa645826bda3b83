/*
 * Shows the images of an archived truck visit as a child table. The constructor passes the visit
 * key and entity name to the base class and builds a controller that gets the same entity name and
 * the method name "getArchivedImagesForTruckVisit".
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.controller.table.TruckVisitImagesChildTableViewController;

import java.io.Serializable;

public class ArchiveTvdImagesInspectorPanel extends AbstractChildTableViewInspectorPanel {

	/**
	 * The same inEntityName is passed to both super and the controller, so the two can't disagree
	 * about the entity.
	 */
	public ArchiveTvdImagesInspectorPanel(Serializable inTvGkey, String inEntityName) {
		super(inTvGkey,
				inEntityName,
				new TruckVisitImagesChildTableViewController("RODA010", null,
						inEntityName,
						"getArchivedImagesForTruckVisit"));

	}

	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_IMAGES);
	}

}
