/*
 * Runs the appointment date translation on each date widget after the form's values are loaded. On
 * inspector forms it can also turn the order number into a link. A click on that link looks up the
 * equipment order subtype through the inventory business facade and opens the matching inspector
 * as a non-modal dialog. The link is only added when the order widget is flagged as a link, the
 * appointment has an order, and the user is allowed to inspect export bookings.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class GateAppointmentDetailsFormController extends FormController implements IAppointmentDateTranslator {

    private static final Logger LOGGER = Logger.getLogger(GateAppointmentDetailsFormController.class);

    @Override
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();
        // Runs after the base class has assigned values, so each widget of the three
        // GAPPT_DATE_FIELDS reaches translateParameter with its loaded value.
        for (MetafieldId dateMfid : GAPPT_DATE_FIELDS) {
            ICarinaWidget reqDate = getFormWidget(dateMfid);
            translateParameter(reqDate);
        }
    }

    @Override
    protected void configure() {
        super.configure();
        Boolean isInspectorForm = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("inspectorForm"), false);
        if (isInspectorForm) {
            ICarinaWidget orderWidget = getFormWidget(RoadCompoundField.GAPPT_APPT_ORDER_NBR);
            if (orderWidget != null) {
                Object linkLabelAttribute = orderWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
                if (AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false)) {
                    // The order gkey is read once, when the form is configured, and the listener
                    // keeps that value.
                    final Serializable orderGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(getEntityName(),
                            getEntityGkey(), RoadApptsField.GAPPT_ORDER);
                    // The permission check runs even when orderGkey is null. The link is added
                    // only when the gkey is non-null and this check passes.
                    boolean isBookingLinkAllowed = FrameworkPresentationUtils.isActionAllowed(ArgoPrivs.INSPECT_EXPORT_BOOKING, ArgoUserActions.ORD_INSPECT_EXPORT_BOOKING, "Booking", new Serializable[]{orderGkey});
                    if (orderGkey != null && isBookingLinkAllowed) {
                        orderWidget.addEventListener(new AbstractCarinaEventListener() {
                            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                                // The subtype is looked up at click time, with a new message
                                // collector for each click.
                                IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
                                UserContext userContext = FrameworkPresentationUtils.getUserContext();
                                MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
                                EquipmentOrderSubTypeEnum orderType = invBizFacade.getSubTypeForEquipmentOrder(userContext, messageCollector, orderGkey);
                                IBaseCommand command = null;
                                if (!messageCollector.hasError() && orderType != null) {
                                    // The subtype picks the variform: ELO opens ELO_INSPECTOR, EDO
                                    // opens EDO_INSPECTOR, RAIL opens RAIL_ORDER_INSPECTOR, and
                                    // ERO opens ORD_ERO_INSPECTOR. Any other non-null subtype
                                    // opens BOOKING_INSPECTOR.
                                    if (EquipmentOrderSubTypeEnum.ELO.equals(orderType)) {
                                        command = new VariformUiCommand("ELO_INSPECTOR");
                                    } else if (EquipmentOrderSubTypeEnum.EDO.equals(orderType)) {
                                        command = new VariformUiCommand("EDO_INSPECTOR");
                                    } else if (EquipmentOrderSubTypeEnum.RAIL.equals(orderType)) {
                                        command = new VariformUiCommand("RAIL_ORDER_INSPECTOR");
                                    } else if (EquipmentOrderSubTypeEnum.ERO.equals(orderType)) {
                                        command = new VariformUiCommand("ORD_ERO_INSPECTOR");
                                    } else {
                                        command = new VariformUiCommand("BOOKING_INSPECTOR");
                                    }
                                    // The inspector opens as a non-modal dialog with a null entity
                                    // name and the order gkey as its only key.
                                    command.setAttribute("modalDialog", false);
                                    command.setAttribute("destination", DestinationEnum.DIALOG);
                                    command.execute(null, new Serializable[]{orderGkey});
                                } else {
                                    // When the lookup reports an error or returns a null subtype,
                                    // no inspector opens and only this log line records it.
                                    LOGGER.error("Unexpected error in message collector for getSubTypeForEquipmentOrder!");
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Holds the slot start date, the slot end date and the requested date.
     */
    private static MetafieldId[] GAPPT_DATE_FIELDS = {RoadCompoundField.GAPPT_SLOT_START_DATE,
            RoadCompoundField.GAPPT_SLOT_END_DATE, RoadApptsField.GAPPT_REQUESTED_DATE};


}
