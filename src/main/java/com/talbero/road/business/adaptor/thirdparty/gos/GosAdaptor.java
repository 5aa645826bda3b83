package com.talbero.road.business.adaptor.thirdparty.gos;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.external.Service;
import com.talbero.argo.webservice.external.ServiceLocator;
import com.talbero.argo.webservice.external.ServiceSoap;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.gos.GosAdaptorExtensionContext;
import com.talbero.road.extension.gos.GosAdaptorExtensionResponse;
import com.talbero.road.extension.gos.GosAdaptorInterceptionHandler;
import com.talbero.road.extension.gos.GosClient;
import com.talbero.road.portal.GateApiConstants;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for GosAdaptors
 */
public abstract class GosAdaptor extends BaseGateTaskAdaptor implements GateApiConstants {

  /**
   * return true if the GOS_OUTBOUND_ENABLED configuration setting is on for the current logged in user's scope
   *
   * @return true is Gos calls should be made.
   */
  public static boolean gosIsEnabled() {
    return RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext());
  }


  /**
   * Sends a GOS request to the GOS web service and returns the response
   *
   * @param inERequest A JDOM Element that contains the complete request to send to GOS
   * @return A String containing the complete response received from GOS (NULL if no response)
   */
  @Nullable
  public static String callGos(Element inERequest) {
    // The request is wrapped in a "gos" root element. The wrapper's name becomes the logged
    // request id, so every call made through this overload logs "gos".
    Element eGosRequest = new Element("gos");
    eGosRequest.addContent(inERequest);
    String messageId = null;
    // inERequest was just added, so the first child is the request itself. messageId is therefore
    // its element name, for example "print-ticket".
    if(eGosRequest.getChildren() != null && !eGosRequest.getChildren().isEmpty()) {
      Element eMessage = (Element) eGosRequest.getChildren().iterator().next();
      messageId = eMessage.getName();
    }
    String xmlRequest = XmlUtil.toString(eGosRequest, false);

    return callGos(xmlRequest, eGosRequest.getName(), messageId);
  }

  /**
   * Sends a GOS request to the GOS web service and returns the response
   *
   * @param inXmlRequest   XML representation of GOS request to send to GOS
   * @param inRequestId    request ID to be logged in webservice log entry
   * @param inMessageId    message ID to be logged in webservice log entry
   *
   * @return A String containing the complete response received from GOS (NULL if no response)
   */
  public static String callGos(String inXmlRequest, String inRequestId, String inMessageId) {
    String xmlResponse = null;
    boolean wsLogging = ArgoConfig.WS_LOG_GOS.isOn(ContextHelper.getThreadUserContext());
    // These ids are read without null checks, unlike getScopeCoordinates. The thread context must
    // have an operator, complex and facility set.
    String[] scopeCoordinateIds = {ContextHelper.getThreadOperator().getOprId(),
                                   ContextHelper.getThreadComplex().getCpxId(),
                                   ContextHelper.getThreadFacility().getFcyId()};
    // The log scope has three parts and no yard, for example "OPR/CPX/FCY". getScopeCoordinates
    // adds a fourth part for the yard.
    StringBuilder scopeCoordinateIdString = new StringBuilder();
    scopeCoordinateIdString.append(scopeCoordinateIds[0]).append('/');
    scopeCoordinateIdString.append(scopeCoordinateIds[1]).append('/');
    scopeCoordinateIdString.append(scopeCoordinateIds[2]);
    Long logRequestKey = null;
    // The log entry is created before the call so its gkey can be used to reload the entry and
    // attach the response afterwards.
    if (wsLogging) {
      ArgoWebserviceLogEntry wslog = ArgoWebserviceLogEntry.create("external",
                                                                   scopeCoordinateIdString.toString(),
                                                                   inRequestId,
                                                                   inMessageId,
                                                                   true,
                                                                   inXmlRequest);
      logRequestKey = wslog.getWslogGkey();
      ArgoUtils.storeEntityInMessageCollector(wslog);
    }
    // This URL is read only to decide whether to use test mode. The port factories read the
    // setting again.
    String url = RoadConfig.GOS_WS_URL.getSetting(ContextHelper.getThreadUserContext());

    GosClient gosClient = null;
    Extension codeExtension = null;
    // Only the first enabled GOS_ADAPTOR_INTERCEPTOR extension is asked for a client. When there
    // is none, or it returns no client, the URL setting is used.
    codeExtension = getCodeExtension();

    UserContext userContext = ContextHelper.getThreadUserContext();
    if (codeExtension != null) {
      GosAdaptorExtensionContext extCtx = GosAdaptorExtensionContext.createExtensionContext(
              userContext, codeExtension, inXmlRequest, GosAdaptorExtensionContext.GET_GOS_ADDRESS_METHOD);

      GosAdaptorExtensionResponse response = (GosAdaptorExtensionResponse) GosAdaptorInterceptionHandler.getGosAdaptorInterceptionHandler().invoke(extCtx);
      gosClient = response.getGosClient();
    }

    // if no callback implemented to get client, and settings not configured, return fake ok.
    if (gosClient == null && (url == null || url.trim().isEmpty())) {
      // Test mode when the GOS URL setting is not set: echo the request in an OK_TEST response.
      Element eGosResponse = new Element("gos-response");
      // An element created without a namespace has no namespace, so these attributes are written
      // unqualified.
      Namespace nsGos = eGosResponse.getNamespace();
      XmlUtil.setAttribute(eGosResponse, "gos-id", "N4", nsGos);
      XmlUtil.setAttribute(eGosResponse, "status-id", "OK_TEST", nsGos);
      Element eRequest = new Element("request", nsGos);
      eGosResponse.addContent(eRequest);
      // The request is stored as text, so the XML is escaped inside the response rather than added
      // as child elements.
      eRequest.setText(inXmlRequest);
      // This response has no "status" attribute and its status-id is OK_TEST, so hasErrors(String)
      // reports no error for it.
      xmlResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XmlUtil.toString(eGosResponse, true);
    }
    else { // url is set to something, or we have a gosClient from callback.
      ServiceSoap gosServicePort = null;


      if (gosClient != null) {
        // if gosClient is not null, use the client User Name, Password and URL instead, if set.
        gosServicePort = getGosClientServicePort(gosClient);
      }
      else {
        // use info from WS setting.
        gosServicePort = getGosServicePort();
      }

      // A null port means port creation failed and was already reported to the message collector.
      // No call is made, and the method returns null.
      if (gosServicePort != null) {
        try {
          LOGGER.info("GosAdaptor: XML request for basicInvoke = " + inXmlRequest);
          // The call sends the four-part scope including the yard, not the three-part log scope.
          xmlResponse = gosServicePort.basicInvoke(getScopeCoordinates(), inXmlRequest);
        }
        catch (RemoteException rme) {
          // A read exceeding the 15000 ms stub timeout returns the plain string TIMEOUT.
          // hasErrors(String) treats that as an error.
          if (rme.detail instanceof SocketTimeoutException) {
            xmlResponse = TIMEOUT;
            logGosError(RoadPropertyKeys.GATE__GOS_TIMEOUT_ERROR, "");
          }
          else {
            // For example "ERROR Connection refused". The result is not XML, so hasErrors(String)
            // reports it as an error.
            xmlResponse = ERROR + " " + rme.getMessage();
            logGosError(RoadPropertyKeys.GATE__GOS_CALLING_ERROR, "");
          }
        }
      }
    }
    
    if (wsLogging) {
      // The entry is reloaded by the gkey stored before the call. The response written here may be
      // null.
      ArgoWebserviceLogEntry wslog = (ArgoWebserviceLogEntry) Roastery.getHibernateApi().load(ArgoWebserviceLogEntry.class, logRequestKey);
      wslog.setResponse(xmlResponse, RoadBizUtil.getMessageCollector());
      ArgoUtils.storeEntityInMessageCollector(wslog);
    }

    return xmlResponse;
  }

  @Nullable
  private static Extension getCodeExtension() {
    // The query returns enabled GOS interceptor extensions across all scopes. Only the first
    // result is used, and the query sets no order.
    DomainQuery dq = QueryUtils.createDomainQuery("Extension").addDqPredicate(PredicateFactory.eq(
            ExtensionField.EXT_TYPE, RoadExtensionTypes.GOS_ADAPTOR_INTERCEPTOR.getTypeId())).addDqPredicate(PredicateFactory.eq(
            ExtensionField.EXT_ENABLED, true));
    // Use setScopingEnabled(), so the query will not attempt column scoping.
    dq.setScopingEnabled(false);
    List<Extension> extensions = (List<Extension>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (extensions != null && !extensions.isEmpty()) {
      return extensions.get(0);
    }
    return null;
  }

  /**
   * Gets a port for the GOS web service using the username, password and GOS URL of the given client,
   * falling back to the current users scope's settings for any that are not set
   *
   * @param inGosClient client supplying the URL and credentials
   * @return Port for the GOS web service (NULL if error)
   */
  protected static ServiceSoap getGosClientServicePort(GosClient inGosClient) {
    UserContext user = ContextHelper.getThreadUserContext();
    // Each value falls back to its setting on its own. A client can therefore override only the
    // URL and keep the configured credentials.
    String url = inGosClient.getUrl() != null ? inGosClient.getUrl() : RoadConfig.GOS_WS_URL.getSetting(user);
    String gosUserName = inGosClient.getUserName() != null ? inGosClient.getUserName() : RoadConfig.GOS_WS_USERNAME.getSetting(user);
    String gosPassword = inGosClient.getPassword() != null ? inGosClient.getPassword() : RoadConfig.GOS_WS_PASSWORD.getSetting(user);

    ServiceSoap port = null;

    try {
      // Create the port to call the web service.
      Service service = new ServiceLocator();
      port = service.getServiceSoap(new URL(url));
      Stub stub = (Stub) port;
      stub._setProperty("javax.xml.rpc.security.auth.username", gosUserName);
      stub._setProperty("javax.xml.rpc.security.auth.password", gosPassword);
      // stub.setTimeout() requires Stub class from apache.axis namespace
      stub.setTimeout(15000);
    }
    catch (ServiceException sve) {
      // On failure the error goes to the message collector instead of being thrown, and the method
      // returns a null port.
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                      RoadPropertyKeys.GATE__GOS_SERVICE_ERROR,
                                                      null,
                                                      new String[]{GosAdaptor.class.getName()});
    }
    catch (MalformedURLException mfue) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                      RoadPropertyKeys.GATE__GOS_URL_ERROR,
                                                      null,
                                                      new String[]{url});
    }
    return port;
  }

  /**
   * Gets a port for the GOS web service using the username, password and GOS URL from the current users scope's
   * settings
   *
   * @return Port for the GOS web service (NULL if error)
   */
  protected static ServiceSoap getGosServicePort() {
    // This matches getGosClientServicePort except that the URL and credentials come only from
    // settings.
    UserContext user = ContextHelper.getThreadUserContext();
    String url = RoadConfig.GOS_WS_URL.getSetting(user);
    String gosUserName = RoadConfig.GOS_WS_USERNAME.getSetting(user);
    String gosPassword = RoadConfig.GOS_WS_PASSWORD.getSetting(user);

    ServiceSoap port = null;

    try {
      // Create the port to call the web service.
      Service service = new ServiceLocator();
      port = service.getServiceSoap(new URL(url));
      Stub stub = (Stub) port;
      stub._setProperty("javax.xml.rpc.security.auth.username", gosUserName);
      stub._setProperty("javax.xml.rpc.security.auth.password", gosPassword);
      // stub.setTimeout() requires Stub class from apache.axis namespace
      stub.setTimeout(15000);
    }
    catch (ServiceException sve) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                      RoadPropertyKeys.GATE__GOS_SERVICE_ERROR,
                                                      null,
                                                      new String[]{GosAdaptor.class.getName()});
    }
    catch (MalformedURLException mfue) {
      RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                      RoadPropertyKeys.GATE__GOS_URL_ERROR,
                                                      null,
                                                      new String[]{url});
    }
    return port;
  }

  /**
   * Returns current user's scope
   *
   * @return String representation of current scope
   */
  protected static String getScopeCoordinates() {
    // The format is "opr/cpx/fcy/yrd", with an empty string for any missing part. With no yard the
    // result is "OPR/CPX/FCY/".
    StringBuilder scope = new StringBuilder("");
    scope.append(ContextHelper.getThreadOperator() != null ?
                 ContextHelper.getThreadOperator().getOprId() :
                 "").append("/");
    scope.append(ContextHelper.getThreadComplex() != null ?
                 ContextHelper.getThreadComplex().getCpxId() :
                 "").append("/");
    scope.append(ContextHelper.getThreadFacility() != null ?
                 ContextHelper.getThreadFacility().getFcyId() :
                 "").append("/");
    scope.append(ContextHelper.getThreadYard() != null ? ContextHelper.getThreadYard().getYrdId() : "");
    return scope.toString();
  }

  /**
   * Converts an XML String into a JDOM document
   *
   * @param inXmlResponse A String containing an xml document
   *
   * @return a JDOM document
   */
  protected Document convertResponse(String inXmlResponse) {
    return XmlUtil.parse(inXmlResponse);
  }

  /**
   * Determines if there were any errors in the given GOS response element.
   *
   * @param inEResponseRoot A JDOM element containing a GOS response
   *
   * @return true if there are errors, false if not
   */
  protected boolean hasErrors(Element inEResponseRoot) {
    // When a numeric "status" attribute is present it decides alone: only "3" is an error, and
    // status-id is not checked.
    Namespace ns = inEResponseRoot.getNamespace();
    String status = XmlUtil.getAttributeStringValue(inEResponseRoot, "status", ns);
    if (status != null) {
      // 3 = ERROR
      return "3".equals(status);
    }
    // Only status-id "SEVERE" counts as an error. A root with neither attribute counts as no
    // error.
    String statusId = XmlUtil.getAttributeStringValue(inEResponseRoot, "status-id", ns);
    return "SEVERE".equals(statusId);
  }

  /**
   * Determines if there were any errors in the given GOS response.
   *
   * @param inResponse A String containing a GOS response
   *
   * @return true if there are errors, false if not
   */
  protected boolean hasErrors(String inResponse) {
    boolean hasErrors;
    if (XmlUtil.isXml(inResponse)) {
      Document dResponse = convertResponse(inResponse);
      hasErrors = hasErrors(dResponse.getRootElement());
    }
    else {
      // A non-XML reply is a success only if it is exactly "OK" or "OK_TEST". TIMEOUT and "ERROR
      // ..." replies are errors.
      hasErrors = !OK.equals(inResponse) && !OK_TEST.equals(inResponse);
    }
    return hasErrors;
  }

  /**
   * Logs any GOS errors
   *
   * @param inErrorKey    The key to the error message
   * @param inResponseText The text included in the error message
   */
  protected static void logGosError(PropertyKey inErrorKey, String inResponseText) {
    // The first message parameter is the simple class name, "GosAdaptor", and the response text is
    // the second.
    String className = GosAdaptor.class.getName();
    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                                    inErrorKey,
                                                    null,
                                                    new String[]{className.substring(className.lastIndexOf('.') + 1),
                                                                 inResponseText});
  }


  private static final Logger  LOGGER    = Logger.getLogger(GosAdaptor.class.getName());

  private static final String    OK        = "OK";
  private static final String    OK_TEST   = "OK_TEST";
  private static final String    TIMEOUT   = "TIMEOUT";
  private static final String    ERROR     = "ERROR";

}
