/*
 * Creates a gate appointment from the request. With create-or-update set to true, it first looks
 * up an existing appointment by id or reference number and updates that one instead. Filling the
 * appointment from the XML and writing the response are both left to the inherited
 * updateAppointment.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.appointment.model.GateAppointment;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class CreateAppointmentHandler extends BaseAppointmentHandler
{

  @Override
  public void executeInternal(final UserContext inUserContext, final MessageCollector inMessageCollector, final Element inEAppointmentAction, final Element inOutEResponse, final List<Element> inOutAdditionalResponses, final Long inWslogGkey) throws BizViolation {
    GateAppointment gappt = null;
    Namespace ns = inEAppointmentAction.getNamespace();
    // A missing create-or-update attribute defaults to false, so a plain request always builds a
    // new appointment.
    boolean isCreateOrUpdate = XmlUtil.getAttributeBooleanValue(inEAppointmentAction, "create-or-update", false, ns);
    if (isCreateOrUpdate) {
      gappt = AppointmentApiXmlUtil.findGateAppointmentByIdOrReferenceNbr(inEAppointmentAction, Boolean.TRUE);
    }

    // When the lookup returns null, a new appointment is used, so create-or-update falls back to
    // creating one.
    if (gappt == null) {
      gappt = new GateAppointment();
    }
    updateAppointment(gappt, inEAppointmentAction, inOutEResponse);
  }

  @Override
  public boolean isSelfManagedTransactionHandler() {
    return false;
  }

  private static final Logger LOGGER = Logger.getLogger(CreateAppointmentHandler.class);

}
