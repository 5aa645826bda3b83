/*
 * Loads the announcements that are mapped to the gate and active at this moment, and stores the
 * list on the holder for later steps. The query starts from the broadest scope the thread's user
 * may view. It keeps announcements whose key is among the gate-applied mapping keys and whose
 * start and end dates enclose the current time.
 */
package com.talbero.road.business.adaptor.truckvisit;

import com.talbero.argo.ContextHelper;
import com.talbero.carina.announcement.business.Announcement;
import com.talbero.framework.AnnouncementField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This tasks fetches the announcement list at Gate.
 */
public class LogAnnouncement extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

    public static final String BEAN_ID = "logAnnouncement";

    /**
     * @see BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
     */
    @Override
    public void execute(TransactionAndVisitHolder inDao) {
        List<Announcement> announcementList = getAllCurrentGateAnnouncements();
        inDao.setAnnouncementList(announcementList);
    }

    private List<Announcement> getAllCurrentGateAnnouncements() {
        List<Announcement> announcements = Collections.emptyList();
        // One instant is taken so that both date bounds below are compared against the same time.
        Date date = new GregorianCalendar().getTime();

        // This subquery returns the mapped announcement keys of every mapping applied on "GATE";
        // the outer query keeps only announcements whose key is in that set.
        DomainQuery dq1 = QueryUtils
                .createDomainQuery("AnnouncementMapping")
                .addDqField(AnnouncementField.ANNCMNT_MAPPED_GKEY)
                .addDqPredicate(
                        PredicateFactory.eq(AnnouncementField.ANNCMNT_APPLIED_ON, "GATE"));
        // Both bounds are inclusive. For example, an announcement that starts yesterday and ends
        // exactly now still matches, but one that starts a second from now does not.
        DomainQuery outerQuery = ScopedQueryUtils.getEntityQueryForBroadestViewableScope(
                ContextHelper.getThreadUserContext(), "Announcement",
                AnnouncementField.ANNCMNT_SCOPE_LEVEL,
                AnnouncementField.ANNCMNT_SCOPE_GKEY)
                .addDqPredicate(PredicateFactory.subQueryIn(dq1, AnnouncementField.ANNCMNT_GKEY))
                .addDqPredicate(PredicateFactory.le(AnnouncementField.ANNCMNT_START_DATE, date))
                .addDqPredicate(PredicateFactory.ge(AnnouncementField.ANNCMNT_END_DATE, date))
                .addDqOrderings(new Ordering[]{
                        Ordering.asc(AnnouncementField.ANNCMNT_SUBJECT),
                        Ordering.desc(AnnouncementField.ANNCMNT_SCOPE_LEVEL)});
        // The unchecked cast relies on the query being built on the "Announcement" entity.
        announcements = (List<Announcement>) HibernateApi.getInstance()
                .findEntitiesByDomainQuery(outerQuery);


        return announcements;
    }

}
