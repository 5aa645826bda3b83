/*
 * Lists the units booked on one gate appointment. The appointment key is the first entry of the
 * parent command's "source" list, and a subquery on GateAppointment yields its unit gkey, which
 * the inherited unit query must match.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.road.RoadApptsField;

import java.io.Serializable;
import java.util.List;

public class GateAppointmentUnitsViewUiTableManager extends DefaultSharedUiTableManager {
    /**
     * Bean id for this table manager.
     */
    public static String BEAN_ID = "gateAppointmentUnitsViewUiTableManager";

    @Override
    public DataQuery createQuery() {
        DomainQuery domainQuery = (DomainQuery) super.createQuery();
        Object parent = getAttribute("parent");
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand apptInspectorCommand = (VariformUiCommand) parent;
            List<Serializable> gapptGkeys = (List) apptInspectorCommand.getAttribute("source");
            // A null or empty source list, or no parent VariformUiCommand, leaves the query
            // without this filter, so it is not limited to any appointment.
            if (gapptGkeys != null && !gapptGkeys.isEmpty()) {
                DomainQuery subQuery = QueryUtils.createDomainQuery("GateAppointment")
                        .addDqField(RoadApptsField.GAPPT_UNIT)
                        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GKEY, gapptGkeys.get(0)));

                // subQueryIn keeps only units whose UFV_UNIT_GKEY appears among the GAPPT_UNIT
                // values of the selected appointment.
                domainQuery.addDqPredicate(PredicateFactory.subQueryIn(subQuery, UnitField.UFV_UNIT_GKEY));
            }
        }
        return domainQuery;
    }
}
