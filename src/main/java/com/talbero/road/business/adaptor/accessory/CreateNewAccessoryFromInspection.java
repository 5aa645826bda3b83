/*
 * Runs the createNewAccessory gate task for an inspection step by fetching that adaptor through
 * its bean id. Both accessory slots therefore get the same find-or-create behaviour on the same
 * holder.
 */
package com.talbero.road.business.adaptor.accessory;

import com.talbero.framework.util.BizViolation;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.CachedGateTask;

/**
 * Delegates to the cached createNewAccessory gate task.
 */
public class CreateNewAccessoryFromInspection extends BaseGateTaskAdaptor
{
	public static final String BEAN_ID = "createNewAccessoryFromInspection";

	public CreateNewAccessoryFromInspection()
	{

	}

	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation
	{
        CachedGateTask.getAdaptor(CreateNewAccessory.BEAN_ID).execute(inOutDao);
    }
}
