/*
 * Shows a table of the archived documents that belong to one archived truck visit. The table
 * controller is an anonymous subclass, and its query closes over the visit key given to the
 * constructor. The query keeps only documents that have no archived transaction key and lists them
 * highest primary key first.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class ArchiveTvdDocumentInspectorPanel extends AbstractTableViewInspectorPanel {

	/**
	 * Archived truck visit key, read each time the anonymous controller builds its query.
	 */
	private Serializable _tvGkey;

	public ArchiveTvdDocumentInspectorPanel(Serializable inTvGkey) {
		_tvGkey = inTvGkey;
	}

	@Nullable
	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(RoadPropertyKeys.INSPECTOR_DOCUMENTS);
	}

	protected ITableViewController createTableViewController() {
		// A new controller is created on every call, with its query logic supplied by overriding
		// createQuery.
		ITableViewController controller = new AbstractUnitTableViewController("RODA008") {

			@Override
			protected DataQuery createQuery() {
				TableQueryFactory tableQueryFactory = new TableQueryFactory();
				return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
						.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOC_TRUCK_VISIT_ORIGINAL_GKEY, _tvGkey))
						.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOC_AR_TRANSACTION_ORIGINAL_GKEY, null))
						.addDqOrdering(Ordering.desc(RoadArchiveField.AR_DOC_PK));
			}
		};

		return controller;
	}
}
