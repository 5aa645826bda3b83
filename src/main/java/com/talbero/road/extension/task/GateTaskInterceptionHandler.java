/*
 * Runs a gate task interceptor in a fixed order: give it the task from the context, reset its
 * messages and error flag, run preProcess and then execute with the transaction and visit holder,
 * and finish with postProcessError or postProcessSuccess as hasError decides. The user messages
 * each phase adds to the shared collector are forwarded to the interceptor right after that phase.
 * The handler is fetched as the bean gateTaskInterceptionHandler.
 */
package com.talbero.road.extension.task;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.external.road.EGateTaskInterceptor;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.util.RoadBizUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class GateTaskInterceptionHandler extends AbstractExtensionHandler<GateTaskExtensionContext, EGateTaskInterceptor, GateTaskExtensionResponse>
		implements IGateTaskInterceptionHandler {
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void safeInvoke(GateTaskExtensionContext inContext, EGateTaskInterceptor inInterceptor, GateTaskExtensionResponse inResponse) {
		// set the internal gate task
		inInterceptor.setInternalTask(inContext.getTask());
		MessageCollector mc = RoadBizUtil.getMessageCollector();
		// Both resets come before preProcess, so nothing the phases record is cleared by them.
		inInterceptor.resetMessages();
		inInterceptor.resetHasError();
		// Each phase gets its own slice: the collector size is read before the phase and the
		// entries from that index to the new end are added, so each message is passed once.
		int preProcessStartMsgIdx = mc.getMessages().size();
		inInterceptor.preProcess(inContext.getTransactionAndVisitHolder());
		List<UserMessage> preProcessMsgs = mc.getMessages().subList(preProcessStartMsgIdx, mc.getMessages().size());
		inInterceptor.addMessages(preProcessMsgs);

		int taskStartMsgIdx = mc.getMessages().size();
		inInterceptor.execute(inContext.getTransactionAndVisitHolder());
		List<UserMessage> taskMsgs = mc.getMessages().subList(taskStartMsgIdx, mc.getMessages().size());
		inInterceptor.addMessages(taskMsgs);

		// hasError is read only after execute, so an error recorded in preProcess or execute
		// routes to postProcessError; execute still runs after a preProcess that recorded an
		// error.
		if(inInterceptor.hasError()) {
			inInterceptor.postProcessError(inContext.getTransactionAndVisitHolder());
		}  else {
			inInterceptor.postProcessSuccess(inContext.getTransactionAndVisitHolder());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@NotNull
	@Override
	protected GateTaskExtensionResponse createExtensionResponse() {
		return new GateTaskExtensionResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IExtension getCodeExtension(GateTaskExtensionContext inContext, GateTaskExtensionResponse inResponse) {
		String extensionName = inContext.getExtension().getExtensionName();
		return findExtensionByName(inContext, extensionName, inResponse);
	}
	
	public static IGateTaskInterceptionHandler getGateTaskInterceptionHandler() {
		return (IGateTaskInterceptionHandler) PortalApplicationContext.getBean("gateTaskInterceptionHandler");
	}

	public static final Logger LOGGER = Logger.getLogger(GateTaskInterceptionHandler.class);
}
