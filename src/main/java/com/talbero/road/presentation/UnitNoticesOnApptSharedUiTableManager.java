/*
 * Narrows the inherited notice query to notices applied to units whose natural id is a container
 * id of one gate appointment. That appointment is the first gkey in the "source" attribute. The
 * container ids come from a subquery, so they are matched inside the database query and are not
 * loaded first.
 */
package com.talbero.road.presentation;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.view.AbstractSharedUiTableManager;
import com.talbero.road.RoadApptsField;
import com.talbero.services.ServicesField;

import java.io.Serializable;
import java.util.List;

/**
 * Creates a sub-query, (a list of all the appointment's ctr_ids) which will be used to select the notices related to the appointment
 *
 */

public class UnitNoticesOnApptSharedUiTableManager extends AbstractSharedUiTableManager {

    @Override
    public DataQuery createQuery() {

        DomainQuery dq = (DomainQuery)super.createQuery();
        // Limiting the applied-to class to units means the natural id filter below compares
        // against unit ids only.
        dq.addDqPredicate( PredicateFactory.eq( ServicesField.NOTICE_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT ) );
        DomainQuery innerQuery = QueryUtils.createDomainQuery("GateAppointment")
                .addDqField(RoadApptsField.GAPPT_CTR_ID)
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_GKEY, getGApptGkey()));
        // Keeps a notice only when its applied-to natural id is among the container ids returned
        // by the inner appointment query.
        dq = dq.addDqPredicate( PredicateFactory.subQueryIn( innerQuery, ServicesField.NOTICE_APPLIED_TO_NATURAL_ID ));

        return (dq);
    }

    /**
     * Uses only the first gkey of the source list. An empty list throws IndexOutOfBoundsException,
     * and a missing attribute leads to a NullPointerException on get.
     */
    private Serializable getGApptGkey() {
        List<Serializable> gkeys = (List<Serializable>) getAttribute("source");
        return gkeys.get(0);
    }
}
