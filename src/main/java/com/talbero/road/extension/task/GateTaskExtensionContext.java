/*
 * Carries the inputs for one gate task extension call: the user context, the extension looked up
 * by name, a task bean id and the transaction and visit holder that every interceptor phase
 * receives. The task itself is not stored; getTask resolves the bean id through Roastery, so the
 * id must name a bean implementing IGateTaskAdaptor or the cast fails.
 */
package com.talbero.road.extension.task;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.jetbrains.annotations.NotNull;

public class GateTaskExtensionContext extends AbstractExtensionContext {

	private String _beanId;
	private IExtension _extension;
	private TransactionAndVisitHolder _tvTran;

	public static GateTaskExtensionContext createExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, String inTaskBeanId, TransactionAndVisitHolder inTvTran) {
		return new GateTaskExtensionContext(inUserContext, inExtension, inTaskBeanId, inTvTran);
	}

	GateTaskExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, String inTaskBeanId, TransactionAndVisitHolder inTvTran) {
		super(inUserContext);
		_extension = inExtension;
		_beanId = inTaskBeanId;
		_tvTran = inTvTran;
	}

	/**
	 * Returns the task associated with this gate operation.
	 */
	public IGateTaskAdaptor getTask() {
		// Looked up on each call rather than cached; GateTaskInterceptionHandler calls it once per
		// invocation to hand the task to the interceptor.
		return (IGateTaskAdaptor) Roastery.getBean(_beanId);
	}

	/**
	 * Return the Extension.
	 */
	public IExtension getExtension() {
		return _extension;
	}

	/**
	 * Return the TransactionAndVisitHolder.
	 */
	public TransactionAndVisitHolder getTransactionAndVisitHolder() {
		return _tvTran;
	}

	public String getBriefDescription() {
		return "Extension: " + _extension.getExtensionName();
	}

}
