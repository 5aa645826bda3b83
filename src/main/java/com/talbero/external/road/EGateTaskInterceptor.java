/*
 * Extension callback for one gate task, split into preProcess, execute, postProcess and separate
 * success and error post hooks, each given the same transaction and visit holder. Besides the
 * hooks it keeps user messages and an error flag that a caller can add to, read, clear and reset,
 * and it can be handed an internal gate task adaptor.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.List;

public interface EGateTaskInterceptor extends EExtensionCallback {

	public void preProcess(final TransactionAndVisitHolder inTranAndVisit);
	
	public void execute(final TransactionAndVisitHolder inTranAndVisit);
	
	public void postProcess(final TransactionAndVisitHolder inTranAndVisit);
	
	public void postProcessSuccess(final TransactionAndVisitHolder inTranAndVisit);
		
	public void postProcessError(final TransactionAndVisitHolder inTranAndVisit);

	public void setInternalTask(final IGateTaskAdaptor inInternalTask);
	
	public void addMessages(final List<UserMessage> inMessages);
	
	public List<UserMessage> getMessages();
	
	public boolean hasError();
	
	public List<UserMessage> resetMessages();
	
	public void resetHasError();
}
