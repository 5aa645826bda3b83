/*
 * Declares extraction of billable appointment events, either for given keys of one entity or in
 * bulk.
 */
package com.talbero.road.business.appointment.api;

import java.io.Serializable;

import org.quartz.JobExecutionContext;

/**
 * Extracts the billable events of appointments.
 */
public interface IAppointmentEventExtractor {

    /**
     * Extracts events for the given appointments in order. An empty key array returns 0 without
     * drawing a batch id.
     */
    int extractAppointmentEvents(String inEntiyName, Serializable[] inApptGkeys);

    /**
     * Takes a Quartz job context, so it runs from a scheduled job.
     */
    void extractAllBillableAppointmentEvents(JobExecutionContext inJobExecutionContext);
}
