/*
 * Extracts billable chargeable events for gate and truck visit appointments in two ways.
 * extractAppointmentEvents loads the given appointments by key and asks each one to extract its
 * own events, passing the batch id returned by one appointment into the next call.
 * extractAllBillableAppointmentEvents runs as a Quartz job and invokes one persistence callback up
 * to ten times through a PersistenceTemplate. Each pass queries up to 1000 events not yet
 * extracted, records a ChargeableAppointmentEvent for each event whose appointment still exists,
 * and stamps the event with a batch id. The callback instance is reused across passes, so its
 * batch id and extract count carry over for the whole run.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.extract.billing.IChargeableAppointment;
import com.talbero.argo.util.BatchResult;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.inventory.util.BillingSequenceProvider;
import com.talbero.road.business.appointment.api.IAppointmentEventExtractor;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;

/**
 * This is the pea implementation to extract billable chargeable events for appointments
 *
 */
public class AppointmentEventExtractorPea implements IAppointmentEventExtractor {

    private static final Logger LOGGER = Logger.getLogger(AppointmentEventExtractorPea.class);


    /**
     * Caps the events fetched in one pass; with the job's limit of ten passes, one run handles at
     * most 10 × 1000 = 10,000 events.
     */
    private static final int MAX_QUERY_RESULT_SIZE = 1000;

    /**
     * Holds state across every pass of one job run: the batch id is allocated once and then
     * reused, and the extract count keeps growing from pass to pass.
     */
    private class ExtractChargeableAppointmentEventCallback extends CarinaPersistenceCallback {

        /**
         * Built once from the job's user context and handed to every
         * createOrUpdateChargeableAppointmentEvent call.
         */
        private Map _flexHashMap;
        /**
         * Zero means no batch has been allocated yet; the first event whose appointment is found
         * replaces it with a sequence value.
         */
        private Long _batchId;

        /**
         * Resets the extract count here as well as in the field initializer, so a new callback
         * always starts at zero.
         */
        ExtractChargeableAppointmentEventCallback(UserContext inUc) {
            _flexHashMap = AppointmentUtils.getBillingExtractMap(inUc);
            _batchId = 0L;
            _extractCount = 0;
        }

        /**
         * Each call handles one page: it fetches unextracted events, then either charges each
         * event and stamps it with the batch id, or stamps it with zero when its appointment is
         * gone.
         */
        protected void doInTransaction() {
            // gate and truck visit appointment events that have not been extracted for billing yet
            DomainQuery dq = QueryUtils.createDomainQuery("Event")
                    .addDqField(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY)
                    .addDqField(ServicesField.EVNT_APPLIED_TO_CLASS)
                    .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID,
                            Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE))
                    .addDqPredicate(PredicateFactory.in(ServicesField.EVNT_APPLIED_TO_CLASS, new Serializable[]{LogicalEntityEnum.GAPPT, LogicalEntityEnum.TAPPT}));
            // Events beyond this cap are left for the next pass; they are reached because events
            // handled here no longer match the negative-default filter.
            dq.setMaxResults(MAX_QUERY_RESULT_SIZE);
            // The loop only needs the page itself, so no total row count is requested.
            dq.setRequireTotalCount(false);
            List<Event> eventList = (List<Event>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            int size = eventList.size();

            for (Event event : eventList) {
                // The event stores its target's key and logical entity; the domain class lets the
                // appointment be fetched as its real type.
                Serializable appliedToGkey = (Serializable) event.getEventAppliedToGkey();
                Class appliedToClass = event.getEventAppliedToClass().getDomainClass();
                LogicalEntity eventTarget = (LogicalEntity) HibernateApi.getInstance().get(appliedToClass, appliedToGkey);
                // Events whose appointment no longer exists are not charged. They get batch id zero,
                // which takes them out of the not-yet-extracted filter like an extracted event.
                if (eventTarget != null) {
                    // Only the first chargeable event in the callback's life allocates an id, so
                    // every later pass reuses it. For example, if pass 1 allocates batch 57,
                    // events charged in passes 2 to 10 also get 57.
                    if (_batchId == 0) {
                        // leverage inventory code to generate batch id
                        BillingSequenceProvider billSeq = new BillingSequenceProvider();
                        _batchId = billSeq.getBatchNextSeqValue();
                    }

                    // The query limits events to GAPPT and TAPPT targets, and the cast relies on
                    // both entity types implementing IChargeableAppointment.
                    IChargeableAppointment chargeableAppointment = (IChargeableAppointment) eventTarget;
                    ChargeableAppointmentEvent.createOrUpdateChargeableAppointmentEvent(chargeableAppointment, _batchId, event, _flexHashMap);
                    // mark the event as extracted in this batch
                    EventManager em = (EventManager) Roastery.getBean("eventManager");
                    // Replacing the negative default with the batch id keeps later passes and runs
                    // from fetching and charging this event again.
                    em.updateEventBillingExtractBatchId(event.getPrimaryKey(), _batchId);
                    BatchResult result = new BatchResult();
                    result.setBatchId(_batchId);
                    result.setExtractCount(eventList.size());
                    // Counts only charged events; events stamped with zero are not included.
                    _extractCount++;
                } else {
                    ((EventManager) Roastery.getBean("eventManager")).updateEventBillingExtractBatchId(event.getPrimaryKey(), 0L);
                }
            }
        }

        public BatchResult getBatchResult() {
            return _batchResult;
        }

        /**
         * Total charged events across every invocation of this callback.
         */
        public int getExtractCount() {
            return _extractCount;
        }

        /**
         * Still zero if no pass found an event with an existing appointment.
         */
        public Long getBatchId() {
            return _batchId;
        }

        private int _extractCount = 0;
        private BatchResult _batchResult;
    }

    /**
     * Returns the sum of per-appointment extract counts, so an empty key array returns 0.
     */
    @Override
    public int extractAppointmentEvents(java.lang.String inEntiyName, java.io.Serializable[] inApptGkeys) {
        // Accumulates the counts that each appointment reports in its BatchResult.
        int extractCount = 0;
        // all appointments should have the same batch id
        Long batchId = 0L;
        // load the appointments
        IChargeableAppointment[] appts = loadAppointments(inEntiyName, inApptGkeys);
        // populate the map to assist creating ChargeableAppointmentEvent with custom fields populated
        Map billingExtractMap = AppointmentUtils.getBillingExtractMap(ContextHelper.getThreadUserContext());
        // Appointments are handled in key order, and each call receives the batch id returned by
        // the previous one.
        for (IChargeableAppointment appt : appts) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("extractAppointmentEvents: extract events for " + appt);
            }
            // The first appointment gets batch id 0; each BatchResult's id then becomes the input
            // for the next appointment.
            BatchResult result = appt.extractChargeableEvents(billingExtractMap, batchId);
            extractCount += result.getExtractCount();
            batchId = result.getBatchId();
        }
        return extractCount;
    }

    /**
     * Forces the logger to INFO so the start and end lines are written, then sets the previous
     * level back at the end.
     */
    @Override
    public void extractAllBillableAppointmentEvents(JobExecutionContext inJobExecutionContext) {
        final Level currentLogLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);

        LOGGER.info("Start: extractAllBillableAppointmentEvents");
        // The job data must carry the user context under "QuartzUserContext"; it scopes the
        // template and builds the billing extract map.
        UserContext uc = (UserContext) inJobExecutionContext.getMergedJobDataMap().get("QuartzUserContext");
        PersistenceTemplate pt = new PersistenceTemplate(uc);
        ExtractChargeableAppointmentEventCallback eca = new ExtractChargeableAppointmentEventCallback(uc);
        // The loop runs exactly ten passes unless interrupted; a pass that finds no events does
        // not end it.
        final int MAX_QUERY_FETCH_TIMES = 10;
        int maxQueryFetchTimes = 0;
        // Interruption is checked only before a pass, so a pass that has started runs to
        // completion.
        while (maxQueryFetchTimes < MAX_QUERY_FETCH_TIMES && !QuartzHelper.isInterrupted(inJobExecutionContext)) {
            pt.invoke(eca);
            maxQueryFetchTimes++;
        }
        // Reports totals for the whole run, because the same callback served every pass.
        LOGGER.info("End: extractAllBillableAppointmentEvents " +
                "count: " + eca.getExtractCount() + " Batch ID " + eca.getBatchId());
        LOGGER.setLevel(currentLogLevel);
    }

    /**
     * Load chargeable gate or truck visit appointments
     */
    private IChargeableAppointment[] loadAppointments(java.lang.String inEntiyName, java.io.Serializable[] inApptGkeys) {
        // The result array has the same length and order as the keys, one loaded appointment per
        // key.
        IChargeableAppointment[] chaAppoinments = new IChargeableAppointment[inApptGkeys.length];
        Class entityClass;
        // Any other name, including null, falls through to GateAppointment, because equals is
        // called on the string literal.
        if ("TruckVisitAppointment".equals(inEntiyName)) {
            entityClass = TruckVisitAppointment.class;
        } else {
            entityClass = GateAppointment.class;
        }
        for (int i = 0; i < inApptGkeys.length; i++) {
            chaAppoinments[i] = (IChargeableAppointment) HibernateApi.getInstance().load(entityClass, inApptGkeys[i]);
        }
        return chaAppoinments;
    }
}
