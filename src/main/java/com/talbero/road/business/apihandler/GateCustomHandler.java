/*
 * Dispatches a custom gate API request either to a Java handler class named in the request or to a
 * Groovy script resolved from its api-name. It also decides whether that work runs in its own
 * transaction. Since isSelfManagedTransactionHandler returns true, this handler opens transactions
 * itself: the Java path always wraps the custom call in a PersistenceTemplate, while the Groovy
 * path does so only when db-transaction is true. In both transactional paths, the messages
 * returned by the template are copied onto the caller's collector after the call. Checked
 * exceptions are rethrown wrapped as BizFailure.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.IGateApiHandler;
import com.talbero.road.business.api.IRoadGroovyConsts;

import java.util.List;

import org.jdom.Element;

/**
 * Handles custom gate API requests.
 * <p><b> Custom API - details</b></p>
 * <ul>
 * <li>
 * if the "class" attribute is given, that class is instantiated as an IGateApiHandler
 * and its execute method is called within a transaction
 * </li>
 * <li>
 * otherwise the api-name attribute is combined with the handler name as follows:
 * "GateCustomApi" + api-name
 * </li>
 * <li>
 * a Groovy script of that name is looked up and its execute method is invoked
 * </li>
 * <li>
 * if no script is found, a severe message is reported
 * </li>
 * </ul>
 *
 * @see IGateApiHandler
 */
public class GateCustomHandler  implements IGateApiHandler, IRoadGroovyConsts
{
	public static final String BEAN_ID = "GateCustom";

  @Override
  public void execute(final UserContext inUserContext, final MessageCollector inOutMessageCollector, final Element inECustom, final Element inOutEResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation {
    // execute does nothing more than call executeInternal with the same arguments.
    executeInternal(inUserContext, inOutMessageCollector, inECustom, inOutEResponse, inOutAdditionalResponses, inWslogGkey);
  }

  @Override
  public void executeInternal(final UserContext inUserContext, final MessageCollector inOutMessageCollector, final Element inECustom, final Element inOutEResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation {
    String className = XmlUtil.getAttributeStringValue(inECustom, "class", inECustom.getNamespace());
    if (className != null) {
    //First try the Java class if one is available.
      Class customClass;
      try {
        // The class is loaded through this handler's class loader without being initialized.
        // asSubclass throws ClassCastException when the named class does not implement
        // IGateApiHandler.
        customClass = Class.forName(className, false, GateCustomHandler.class.getClassLoader()).asSubclass(IGateApiHandler.class);
      } catch (ClassNotFoundException cnfe) {
        throw BizFailure.wrap(cnfe);
      }

      try {
        // newInstance needs an accessible no-argument constructor, and a fresh handler instance is
        // made for every request.
        final IGateApiHandler customHandler = (IGateApiHandler)customClass.newInstance();
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
        MessageCollector mcCustom = pt.invoke(new CarinaPersistenceCallback()
        {
          protected void doInTransaction()
          {
            try {
              customHandler.execute(inUserContext, inOutMessageCollector, inECustom, inOutEResponse, inOutAdditionalResponses, inWslogGkey);
            } catch (BizViolation bve) {
              // doInTransaction declares no checked exceptions here, so the custom handler's
              // BizViolation is wrapped as a BizFailure to leave the callback.
              throw BizFailure.wrap(bve);
            }
          }
        });

        //Manually propagate messages from transaction back up to the caller's collector.
        ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcCustom.getMessages());

      } catch (InstantiationException inste) {
        throw BizFailure.wrap(inste);
      } catch (IllegalAccessException iacce) {
        throw BizFailure.wrap(iacce);
      }
    } else {
    //If Java class is not supplied then we look for a Groovy-based implementation.
    String customApiName = XmlUtil.getRequiredAttributeStringValue(inECustom, "api-name",
        inECustom.getNamespace());
    // For example, api-name="Foo" gives the script name "GateCustomApiFoo".
    final String customApiHandlerName = "GateCustomApi" + customApiName;

    // db-transaction defaults to false, in which case the script runs without a new
    // PersistenceTemplate.
    final boolean useDbTransaction = XmlUtil.getAttributeBooleanValue(inECustom, "db-transaction", false, inECustom.getNamespace());

    final String groovyScript = ArgoGroovyUtils.getGroovyScript(inUserContext, customApiHandlerName);
    if (groovyScript != null) {
      //valid code was found, so setting up the CustomGroovyInvoker with all necesary parameters to
      // invoke method 'execute(inUserContext, inOutMessageCollector, inECustom, inOutEResponse, inOutAdditionalResponses, inWslogGkey)'.

        final Class[] paramTypes = {UserContext.class, MessageCollector.class, Element.class, Element.class, List.class, Long.class};
        // The values must stay in the same order as paramTypes, because together they describe the
        // script's execute signature.
        final Object[] paramValues = {inUserContext, inOutMessageCollector, inECustom, inOutEResponse, inOutAdditionalResponses, inWslogGkey};
        if (useDbTransaction) {
          PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
          MessageCollector mcCustom = pt.invoke(new CarinaPersistenceCallback()
          {
            protected void doInTransaction()
            {
              try {
                CustomGroovyInvoker.invokeCustomGroovy(groovyScript, paramTypes, paramValues, customApiHandlerName, "execute", inUserContext);
              } catch (Exception e) {
                // Runtime exceptions are rethrown unchanged, and only checked exceptions are
                // wrapped as BizFailure.
                if (e instanceof RuntimeException) {
                  throw (RuntimeException) e;
                }
                throw BizFailure.wrap(e);
              }
            }
          });

          //Manually propagate messages from transaction back up to the caller's collector.
          ArgoUtils.appendMessagesToCollector(inOutMessageCollector, mcCustom.getMessages());
        } else {
          // Without a new transaction, the script writes straight into inOutMessageCollector, so
          // no message copy step follows.
          CustomGroovyInvoker.invokeCustomGroovy(groovyScript, paramTypes, paramValues, customApiHandlerName, "execute", inUserContext);
        }

    } else {
      //Neither Java nor Groovy implementation of Custom API is found for this name.
      inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_GROOVY_CLASS_FOUND,
                                          null, new String[]{customApiHandlerName});
    }
    }
  }

  @Override
  public boolean isSelfManagedTransactionHandler() {
    // Returning true marks this handler as managing its own transactions, as the
    // PersistenceTemplate calls above do.
    return true;
  }
}
