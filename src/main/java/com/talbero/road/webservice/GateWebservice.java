package com.talbero.road.webservice;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoGenericWebServiceHandler;
import com.talbero.argo.webservice.types.v1_0.QueryResultType;
import com.talbero.argo.webservice.utils.EntityUpdateWebserviceMessage;
import com.talbero.argo.webservice.wsdl.IGroovyAwareWebServiceHandler;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IGateApiHandler;
import com.talbero.road.portal.GateApiConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Main gate end-point and request processor.
 *
 *  This class will parse the incoming messages, call the appropriate api
 * handlers and activate the messages action specified by the element name.
 * Each action specified in the request is processed in turn.
 */
public class GateWebservice implements ArgoGenericWebServiceHandler, IGroovyAwareWebServiceHandler, GateApiConstants {

    /**
     * Main gate request processor.
     *
     * This method will parse the incoming messages, call the appropriate api
     * handlers and activate the messages action specified by the element name.
     * Each action specified in the request is processed in turn.  Any
     * errors will be collected and passed back to the calling web service in
     * the {@link MessageCollector}.
     *
     * @param inOutMessageCollector -- message collector being used to store
     * any exception or messages.
     * @param inOutMessage -- the entire incoming XML request document message
     * @param inUserContext -- the UserContext object
     * @param inERoot -- the root element of the request
     * @return an array of QueryResultType objects for the web service response
     */
    public QueryResultType[] processUpdate(MessageCollector inOutMessageCollector,
                                           EntityUpdateWebserviceMessage inOutMessage,
                                           UserContext inUserContext,
                                           Element inERoot, Long inWslogGkey) {

        // The response root takes the request root's name plus "-response" in the Argo namespace,
        // so a root named "gate" answers with "gate-response".
        Element eGateResponse = new Element(inERoot.getName() + "-response", XmlUtil.ARGO_NAMESPACE);
        // Check the 'validate=(true|false)' attribute on the request.  Defaults to true.
        boolean validate = XmlUtil.getAttributeBooleanValue(inERoot, "validate", true, inERoot.getNamespace());

        // Add a namespace for Argo
        eGateResponse.addNamespaceDeclaration(XmlUtil.ARGO_NAMESPACE);
        // The schema file name comes from the root name with its first letter capitalized: "gate"
        // gives "GateWebserviceResponse.xsd".
        String responseSchemaName = StringUtils.capitalize(inERoot.getName()) + "WebserviceResponse.xsd";
        // The XSI namespace is declared before the schema location is added.
        eGateResponse.addNamespaceDeclaration(XmlUtil.XSI_NAMESPACE);
        XmlUtil.addSchemaLocation(eGateResponse, XmlUtil.ARGO_NAMESPACE, responseSchemaName);

        try {
            // The request schema is named the same way, e.g. "GateWebserviceRequest.xsd". A null
            // path means the file was not found on the classpath, which is handled below.
            String requestSchemaName = StringUtils.capitalize(inERoot.getName()) + "WebserviceRequest.xsd";
            String requestSchemaPath = XmlUtil.getSchemaFromClasspath(requestSchemaName);

            // The root element gets the Argo namespace; its attributes end up with no namespace.
            inERoot.setNamespace(XmlUtil.ARGO_NAMESPACE);
            for (Attribute attribute : (List<Attribute>) inERoot.getAttributes()) {
                attribute.setNamespace(XmlUtil.ARGO_NAMESPACE);
            }

            inERoot.addNamespaceDeclaration(XmlUtil.ARGO_NAMESPACE);
            inERoot.addNamespaceDeclaration(XmlUtil.ARGO_DEFAULT_NAMESPACE);

            for (Attribute attribute : (List<Attribute>) inERoot.getAttributes()) {
                attribute.setNamespace(null);
            }

            // With validate="false" no validation is done. With validation on and no schema found,
            // a SEVERE message is recorded but the actions are still processed.
            if (validate) {
                if (requestSchemaPath != null) {
                    validateAgainstSchema(inERoot, requestSchemaPath);
                } else {
                    inOutMessageCollector.appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.SCHEMA_NOT_FOUND,
                            null, new String[]{requestSchemaName});
                }
            }

            // Each child of the root is one action, run in document order. A BizViolation for one
            // action, such as no handler bean, is recorded and the loop goes on with the next
            // action.
            for (final Element eAction : (List<Element>) inERoot.getChildren()) {
                try {
                    final IGateApiHandler apiMgr = getApiHandler(eAction.getName());

                    if (apiMgr != null) {

                        // Handlers that do not manage their own transaction each get a new
                        // transaction. Their messages go to that transaction's bound collector and
                        // are copied out afterwards. Self-managed handlers run in the caller's
                        // transaction and write straight to the outgoing collector.
                        if (!apiMgr.isSelfManagedTransactionHandler()) {
                            // Do in a new transaction

                            MessageCollector mc = new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
                                @Override
                                protected void doInTransaction() {
                                    // Inside the callback, use the collector bound to this
                                    // transaction, not the outer one. Its messages are returned as
                                    // mc.
                                    callApiHandler(TransactionParms.getBoundParms().getMessageCollector(),
                                            inUserContext, apiMgr, eAction, eGateResponse, inWslogGkey);
                                }
                            });

                            // copy any messages from the transaction on to the outgoing message collector.
                            if (mc.containsMessage()) {
                                ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mc.getMessages());
                            }
                        } else {
                            // Do in current transaction
                            callApiHandler(inOutMessageCollector, inUserContext, apiMgr, eAction, eGateResponse, inWslogGkey);
                        }
                    }
                } catch (BizViolation bve) {
                    inOutMessageCollector.registerExceptions(bve);
                }
            }

        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("error executing gate webservice call ", e);
            }

            inOutMessageCollector.registerExceptions(e);
        }

        // A response is always returned, even after errors; errors reach the caller only through
        // the message collector.
        QueryResultType result = new QueryResultType();
        result.setResult(XmlUtil.toString(eGateResponse, false));

        return new QueryResultType[]{result};
    }

    /**
     * Returns an instance of the {@link IGateApiHandler} object based on the
     * incoming <code>inElementName</code>.  The element name will be converted into an
     * Argo bean name by stripping the hyphens and capitalizing the words that
     * followed a hyphen.  For example the hyphenated config-setting element name is converted into
     * the bean named 'configSettingFacade'  (camelCase).  Finally we append the
     * the string 'Facade' to the name.  The element name "custom" maps to 'gateCustomFacade'.
     *
     * @param inElementName -- the element name, automatically de-hyphenated.
     * @return IGateApiHandler -- bean found from the portal application context.
     * @throws BizViolation if no bean is found for the element name
     */
    public static IGateApiHandler getApiHandler(String inElementName) throws BizViolation {
        String beanId;
        if ("custom".equals(inElementName)) {
            // This is the gate facade.
            beanId = "gateCustomFacade";
        } else {
            // For example "config-setting" becomes "configSettingFacade".
            beanId = deHyphenate(inElementName) + "Facade";
        }

        IGateApiHandler apiHandler = (IGateApiHandler)PortalApplicationContext.getBean(beanId);

        // A missing bean is reported with both the bean id and the element name so the caller can
        // see which mapping failed.
        if (apiHandler == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_HANDLER_FOR_ELEMENT, null, new String[]{beanId, inElementName});
        }

        return apiHandler;
    }

    /**
     * Calls the {@param inApiMgr#execute()} for the given {@param inEAction}.
     * Errors will be added to the given {@param inMc}.
     *
     * @param inMc -- message collector
     * @param inUserContext -- user context
     * @param inApiMgr -- api handler
     * @param inEAction --- element containing the "action"
     * @param inEGateResponse -- root response element that will get the response
     * @param inWslogGkey -- the gkey for the ws log entry
     */
    private static void callApiHandler(MessageCollector inMc, UserContext inUserContext, IGateApiHandler inApiMgr,
                                       Element inEAction, Element inEGateResponse, Long inWslogGkey) {

        // The action response is attached before execute runs, so an empty "<action>-response"
        // element stays in the reply even when the handler throws.
        Element eActionResponse = new Element(inEAction.getName() + "-response", Namespace.NO_NAMESPACE);
        inEGateResponse.addContent(eActionResponse);

        List<Element> additionalResponses = new ArrayList<Element>();
        try {
            inApiMgr.execute(inUserContext, inMc, inEAction, eActionResponse, additionalResponses, inWslogGkey);
        } catch (BizViolation inBizViolation) {
            inMc.registerExceptions(inBizViolation);
        }

        // Additional responses become siblings after the action response, in list order. They are
        // added even when execute threw a BizViolation.
        for (Element eAdditionalResponse : additionalResponses) {
            inEGateResponse.addContent(eAdditionalResponse);
        }
    }

    private static void validateAgainstSchema(Element inERoot, String inSchemaPath) throws JDOMException, IOException {
        SAXBuilder builder = XmlUtil.getValidatingSAXBuilder(inSchemaPath, inERoot.getNamespace());

        // The root is serialized and parsed again by a validating builder. The parsed document is
        // discarded; only the exception raised for an invalid request matters, and it ends all
        // action processing through the outer catch.
        builder.build(new StringReader("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XmlUtil.toString(inERoot, false)));
    }

    /**
     * Returns the Java/Argo camel-case bean name from the hyphenated string (element name).
     * "hyphenated-string-example" would return a string object with a value of "hyphenatedStringExample".
     * @param inHyphenated -- string to be de-hyphenated
     * @return the camel-case de-hyphenated result, or null if the input is null
     */
    @Nullable
    private static String deHyphenate(String inHyphenated) {
        StringBuffer deHyphenated = null;

        if (inHyphenated != null) {
            // split drops trailing empty parts, and capitalize("") stays empty. So "a-" gives "a",
            // "a--b" gives "aB", and "-x" gives "X". Only the first letter of each later part is
            // changed; the rest keeps its case.
            String[] parts = inHyphenated.split("-");
            deHyphenated = new StringBuffer(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                deHyphenated.append(StringUtils.capitalize(parts[i]));
            }
        }

        return deHyphenated == null ? null : deHyphenated.toString();
    }

    public boolean isSelfManagedTransactionHandler() {
        return _isSelfManagedTransactionHandler;
    }

    public void setIsSelfManagedTransactionHandler(boolean inIsSelfManagedTransactionHandler) {
        _isSelfManagedTransactionHandler = inIsSelfManagedTransactionHandler;
    }

    /**
     * Defaults to true, so this handler reports itself as self-managed unless it is set otherwise.
     */
    private boolean _isSelfManagedTransactionHandler = true;

    private static final Logger LOGGER = Logger.getLogger(GateWebservice.class);
}
