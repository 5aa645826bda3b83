/*
 * Carries the inputs for one GOS adaptor extension call: the user context held by the base class,
 * the extension whose name drives lookup and the brief description, an XML request string and the
 * name of the method to run. GosAdaptorInterceptionHandler reads that method name to choose what
 * to call on the interceptor, and only GET_GOS_ADDRESS_METHOD is acted on there.
 */
package com.talbero.road.extension.gos;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.portal.UserContext;

import org.jetbrains.annotations.NotNull;

public class GosAdaptorExtensionContext extends AbstractExtensionContext {

	private String _beanId;
	private IExtension _extension;
	private String _xmlrequest;
	private String _executeMethodname;

	/**
	 * Factory for callers outside the package, since the constructor is package-private; no
	 * argument is checked.
	 */
	public static GosAdaptorExtensionContext createExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension,
	                                                                String inXmlRequest, String  inExecuteMethodname) {
		return new GosAdaptorExtensionContext(inUserContext, inExtension, inXmlRequest, inExecuteMethodname);
	}

	GosAdaptorExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, String inXmlRequest, String  inExecuteMethodName) {
		super(inUserContext);
		_extension = inExtension;
		_xmlrequest = inXmlRequest;
		_executeMethodname = inExecuteMethodName;
	}

	/**
	 * Return the Extension.
	 */
	public IExtension getExtension() {
		return _extension;
	}

	/**
	 * Return the xml request.
	 */
	public String getXmlRequest()
	{
		return _xmlrequest;
	}

  	/**
	 * @return the method name to execute. Names for those methods come
	 * from the static constants defined in this class like GET_GOS_ADDRESS_METHOD
	 */
	public String getExecuteMethodName() {
		return _executeMethodname;
	}

    public String getBriefDescription() {
        // Dereferences the extension, so the context must be built with a non-null one.
        return "Extension: " + _extension.getExtensionName();
    }

    public static String GET_GOS_ADDRESS_METHOD = "getGosAddress";

}
