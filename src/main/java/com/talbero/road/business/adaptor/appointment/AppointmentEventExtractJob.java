/*
 * Runs as a Quartz job that looks up the "appointmentEventExtractor" bean from Roastery and hands
 * it the job execution context so it can extract all billable appointment events. Because it
 * implements StatefulJob, Quartz will not run two executions of this job detail at once.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.road.business.appointment.api.IAppointmentEventExtractor;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * The Appointment Event Billing Extract Job
 *
 */
public class AppointmentEventExtractJob extends InterruptableQuartzJobBean implements StatefulJob
{
	public static final String JOB_NAME = "Appointment Event Billing Extract";

	/**
	 * Allow this job to be interrupted
	 */
	public boolean isInterruptable()
	{
		return true;
	}

	/**
	 * Execute the job
	 */
	public void executeInternal(JobExecutionContext inJobExecutionContext) throws JobExecutionException
	{
		try
		{
			IAppointmentEventExtractor extractBean = (IAppointmentEventExtractor) Roastery
					.getBean("appointmentEventExtractor");
			extractBean.extractAllBillableAppointmentEvents(inJobExecutionContext);
		}
		catch (Exception e)
		{
			// Only the message is carried into the JobExecutionException, so any exception from
			// the bean lookup or extraction fails this run.
			throw new JobExecutionException(e.getMessage());
		}
	}
}
