package com.talbero.road.business.adaptor.staging;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.extension.business.Extension;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadCallupUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.extension.callup.SendTruckCallupMsgExtensionContext;
import com.talbero.road.extension.callup.SendTruckCallupMsgInterceptionHandler;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * A GateTask called from configuration via ACTION= to send a callup message. Ex:
 * <p/>
 * <action id="SendCallupMessage" type="ADAPTOR_BEAN" bean-id="sendCallupMessage" />
 * <p/>
 * If an enabled send-truck-callup-message interceptor extension exists, it is invoked instead of
 * sending the callup message directly.
 *
 * @see com.talbero.road.extension.callup.SendTruckCallupMsgInterceptionHandler
 */
public class SendCallupMessage extends BaseGateTaskAdaptor
    implements GateConfigurationParameterConstants, GateApiConstants {

  /**
   * Must match the bean-id used in the gate configuration action, as in the class example.
   */
  public static final String BEAN_ID = "sendCallupMessage";

  //------------------------------------------------------------------------------------------------------------
  // CONSTRUCTOR
  //------------------------------------------------------------------------------------------------------------
  public SendCallupMessage() {
    super();
  }

  /**
   * @see com.talbero.road.business.adaptor.BaseGateTaskAdaptor#execute(com.talbero.road.business.workflow.TransactionAndVisitHolder)
   */
  @Override
  public void execute(final TransactionAndVisitHolder inDao) {
    sendMessage(inDao);
  }

  /**
   * Sends the callup message for the truck visit, either through the interceptor extension (run in the
   * facility's system user context) or directly when no such extension is enabled.
   *
   * @param inDao transaction data access object
   */
  public void sendMessage(final TransactionAndVisitHolder inDao) {
    TruckVisitDetails tvdtls = inDao.getTv();
    CarrierVisit cv = tvdtls.getCvdCv();

    // The holder must carry a truck visit whose carrier visit has a facility, or these calls
    // throw.
    Serializable facilityGkey = cv.getCvFacility().getFcyGkey();
    // The interceptor runs as the facility's system user, not as the user who triggered the gate
    // task.
    UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, facilityGkey);

    Extension codeExtension = getCodeExtension();
    // When an enabled interceptor exists, RoadCallupUtil.sendMessage is never called here; sending
    // is left to the extension.
    if (codeExtension != null) {
      SendTruckCallupMsgExtensionContext extCtx = SendTruckCallupMsgExtensionContext.createExtensionContext(userContext, codeExtension,
                                                                                                            inDao);
      SendTruckCallupMsgInterceptionHandler.getSendTruckCallupMsgInterceptionHandler().invoke(extCtx);
    } else {
      RoadCallupUtil.sendMessage(inDao);
    }
  }

  /**
   * Returns the Gate Callup message for a given TransactionAndVisitHolder.
   *
   * @param inDao TransactionAndVisitHolder
   * @return String Gate Callup message
   */
  protected String getMessageContentAsString(final TransactionAndVisitHolder inDao) {
    // Builds the same content RoadCallupUtil uses, without sending it, so tests can check the
    // message body.
    Element ecallUp = RoadCallupUtil.getMessageContent(inDao);
    return XmlUtil.toString(ecallUp, false);
  }

  /**
   * Gets the first enabled extension that intercepts the sending of the truck callup message.
   * @return the extension, or null if none is enabled
   */
  @Nullable
  private Extension getCodeExtension() {
    DomainQuery dq = QueryUtils.createDomainQuery("Extension")
        .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE,
            RoadExtensionTypes.SEND_TRUCK_CALLUP_MSG_INTERCEPTOR.getTypeId()))
        .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_ENABLED, true));
    // Scoping is off, so an enabled interceptor is found whatever scope the current user is in.
    dq.setScopingEnabled(false);
    List<Extension> extensions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    if (extensions != null && !extensions.isEmpty()) {
      // The query sets no order, so when several interceptors are enabled it does not fix which
      // one is returned.
      return extensions.get(0);
    }
    return null;
  }
}
