/*
 * Scheduled job that, for a single facility, calls the road manager's autoCloseTruckVisits. The
 * facility key comes from the job data map under FACILITY_KEY and is turned into a system user
 * context with facility scope. A PersistenceTemplate built on that context then runs the call
 * inside one transaction, and the start and finish are logged with the current time.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.business.api.RoadManager;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AutoCloseTruckVisitJob extends InterruptableQuartzJobBean{
	
	public AutoCloseTruckVisitJob() {		
	}
    
	@SuppressWarnings("static-access")
	@Override
	public boolean isInterruptable() {
		return true;
	}

	@Override
	protected void executeInternal(final JobExecutionContext inContext) throws JobExecutionException {			
		// Delegates to innerExecute, which declares no checked exception, so this body never
		// throws JobExecutionException itself.
		innerExecute(inContext);
	}
	
	private void innerExecute(final JobExecutionContext inJobExecutionContext) {
		Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
		// The scheduler must supply the facility key under FACILITY_KEY; its value only has to be
		// Serializable for the cast.
		Serializable facilityGKey = (Serializable) jobDataMap.get(FACILITY_KEY);
		UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, facilityGKey);

		LOGGER.info("execute: running AutoCloseTruckVisitJob " + new Date(TimeUtils.getCurrentTimeMillis()));
		PersistenceTemplate pt = new PersistenceTemplate(userContext);
		// The road manager call runs inside the transaction opened for the facility-scoped system
		// context.
		pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {					
					RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
					rm.autoCloseTruckVisits();
			}
		});
		LOGGER.info("execute Complete : completed AutoCloseTruckVisitJob " + new Date(TimeUtils.getCurrentTimeMillis()));
		
		
	}
	
	private static final Logger LOGGER = Logger.getLogger(AutoCloseTruckVisitJob.class);
	
	public static final String JOB_NAME = "AUTO CLOSE TRUCK VISIT";
	public static final String FACILITY_KEY = "FACILITY_KEY";	
}
