/*
 * Base for gate API handlers. execute sends each request either to an extension interceptor, found
 * by the concrete class's simple name plus "Interceptor", or to the subclass's executeInternal. It
 * also looks up the lane and road manager beans.
 */
package com.talbero.road.business.apihandler;

import com.talbero.external.road.EGateApiHandlerInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.api.IGateApiHandler;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.extension.RoadExtensionTypes;

import java.util.List;

import org.jdom.Element;

public abstract class BaseGateApiHandler implements IGateApiHandler {

    /**
     * Final, so subclasses cannot skip the interceptor lookup. The interceptor receives this
     * handler before the whole call is passed to it.
     */
    public final void execute(UserContext inUserContext, MessageCollector inMessageCollector,
							  Element inEAction, Element inOutEResult,
							  List<Element> inOutAdditionalResponses,
							  Long inWslogGkey) throws BizViolation {
		EGateApiHandlerInterceptor interceptor = getHandlerInterceptor(inUserContext);
		if (interceptor != null) {
			interceptor.setBuiltInApiHandler(this);
			interceptor.execute(inUserContext, inMessageCollector,
					inEAction, inOutEResult, inOutAdditionalResponses, inWslogGkey);
		} else {
			executeInternal(inUserContext,inMessageCollector,inEAction,inOutEResult,inOutAdditionalResponses,inWslogGkey);
		}
    }

    /**
     * The subclass's own processing, reached from execute only when no interceptor extension is
     * found.
     */
    public abstract void executeInternal(UserContext inUserContext, MessageCollector inMessageCollector,
										 Element inEAction, Element inOutEResult,
										 List<Element> inOutAdditionalResponses,
										 Long inWslogGkey) throws BizViolation;

	private EGateApiHandlerInterceptor getHandlerInterceptor(UserContext inUserContext) {
		return (EGateApiHandlerInterceptor) ArgoExtensionUtils.getExtension(inUserContext,
				getInterceptorName(), RoadExtensionTypes.GATE_API_HANDLER_INTERCEPTOR);
	}

	public String getInterceptorName() {
		return getInterceptorName(getClass());
	}

	/**
	 * A handler class with simple name FooHandler maps to FooHandlerInterceptor. The package is
	 * not part of the name.
	 */
	public static String getInterceptorName(Class inClass) {
		return inClass.getSimpleName() + "Interceptor";
	}

	protected LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

	public static RoadManager getRoadManager() {
		return (RoadManager) Roastery.getBean("roadManager");
	}

	public abstract boolean isSelfManagedTransactionHandler();
}
