/*
 * Inspector that shows a unit table narrowed to a single unit. createTableViewController builds an
 * anonymous unit table controller that overrides createQuery. The override starts from the
 * standard domain query for the controller's table and definition, then adds an equality predicate
 * on the unit key captured at construction.
 */
package com.talbero.road.ulc.server.application.appointment.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;
import com.talbero.road.RoadApptsPropertyKeys;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GateAppointmentUnitInspectorPanel extends AbstractTableViewInspectorPanel {

    /**
     * Set once in the constructor. The anonymous controller reads it whenever it builds its query.
     */
    private Serializable _gapptUnitGkey;

    public GateAppointmentUnitInspectorPanel(Serializable inGapptUnitGkey) {
        super();
        _gapptUnitGkey = inGapptUnitGkey;
    }

    /**
     * Only query creation is overridden. Columns and other behaviour come from
     * AbstractUnitTableViewController, which is built with the "APT023" identifier.
     */
    protected ITableViewController createTableViewController() {
        ITableViewController controller = new AbstractUnitTableViewController("APT023") {

            // limits the table to the appointment's unit
            protected DataQuery createQuery() {
                TableQueryFactory tableQueryFactory = new TableQueryFactory();
                DomainQuery dq = tableQueryFactory.createDomainQuery(getTable(), getTableDefinition());
                // This predicate restricts the rows to those whose unit key equals _gapptUnitGkey.
                // Without it, the query would cover the whole table definition.
                dq.addDqPredicate(PredicateFactory.eq(InventoryField.UNIT_GKEY, _gapptUnitGkey));
                return dq;
            }
        };
        return controller;
    }

    @Nullable
    public String getInspectorName() {
        // The title is the translated text of the units property key.
        return ViewHelper.getTranslation(RoadApptsPropertyKeys.GAPPT_INSPECTOR_UNITS);
    }
}
