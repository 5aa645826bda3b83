/*
 * Adapts a gate appointment form when it is shown as an inspector, that is, when its
 * "inspectorForm" attribute is true. The appointment's transaction subtype, read from the entity,
 * picks the layout. For PUB or DOB, the bill of lading and cargo service order fields can become
 * links that open their own inspectors, and the container fields are hidden. For any other subtype
 * the cargo fields are hidden instead. When the subtype is null, or the form is not an inspector,
 * every field keeps its visibility.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.web.RoadApptsGuiMetafield;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class GateAppointmentContainerFormController extends FormController {

    @Override
    protected void configure() {
        super.configure();
        // A missing attribute counts as false, so ordinary forms skip all of this after the base
        // configure.
        Boolean isInspectorForm = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("inspectorForm"), false);
        if (isInspectorForm) {
            TruckerFriendlyTranSubTypeEnum tranSubType = (TruckerFriendlyTranSubTypeEnum) FrameworkPresentationUtils.getEntityFieldValue(getEntityName(),
                    getEntityGkey(), RoadApptsField.GAPPT_TRAN_TYPE);
            if (tranSubType != null) {
                if (tranSubType == TruckerFriendlyTranSubTypeEnum.PUB || tranSubType == TruckerFriendlyTranSubTypeEnum.DOB) {
                    makeLinkToInspector(
                            RoadCompoundField.GAPPT_APPT_BL_NBR,
                            RoadApptsField.GAPPT_BL,
                            "BILL_OF_LADING_INSPECTOR");
                    // The second link opens variform "ORD082" for the appointment's cargo service
                    // order gkey.
                    makeLinkToInspector(
                            RoadCompoundField.GAPPT_CARGO_SERVICE_ORDER,
                            RoadApptsField.GAPPT_CARGO_SERVICE_ORDER,
                            "ORD082");
                    // Passing false hides the container fields, which leaves the cargo fields,
                    // including the two possible links, visible.
                    showHideContainerFields(false);
                } else {
                    showHideCargoFields(false);
                }

            }
        }
    }

    /**
     * A link is added only when three things hold: the compound field has a widget on this form,
     * its field usage has appearAsALinkInInspectorView set to true, and the entity's inField value
     * is non-null. A click then opens inVariformId as a non-modal dialog with that gkey and a null
     * entity name. The parameters are final so the anonymous listener can capture them.
     */
    private void makeLinkToInspector(MetafieldId inCombField, final MetafieldId inField, final String inVariformId) {
        ICarinaWidget cargoInFieldWidget = getFormWidget(inCombField);
        if (cargoInFieldWidget != null) {
            Object linkLabelAttribute = cargoInFieldWidget.getFieldUsage().getAttribute("appearAsALinkInInspectorView");
            if (AttributeUtils.getAttributeAsBooleanOrDefault(linkLabelAttribute, false)) {
                // This gkey is read once, at configure time. A later change to the appointment is
                // not picked up by a click on the link.
                final Serializable inFieldGkey = (Serializable) FrameworkPresentationUtils.getEntityFieldValue(getEntityName(), getEntityGkey(), inField);
                if (inFieldGkey != null) {
                    cargoInFieldWidget.addEventListener(new AbstractCarinaEventListener() {
                        protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                            IBaseCommand command = new VariformUiCommand(inVariformId);
                            command.setAttribute("modalDialog", false);
                            command.setAttribute("destination", DestinationEnum.DIALOG);
                            command.execute(null, new Serializable[]{inFieldGkey});
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the visibility of every listed field that has a widget; listed fields missing from the
     * form are skipped. Here it is only called with false, to hide them.
     */
    private void showHideContainerFields(boolean inEnable) {
        for (MetafieldId containerFieldId : CONTAINER_FIELD_LIST) {
            ICarinaWidget containerWidget = getFormWidget(containerFieldId);
            if (containerWidget != null) {
                containerWidget.setVisible(inEnable);
            }
        }
    }

    /**
     * Works like showHideContainerFields, but for CARGO_FIELD_LIST. Here it is only called with
     * false, for subtypes other than PUB and DOB.
     */
    private void showHideCargoFields(boolean inEnable) {
        for (MetafieldId cargoFieldId : CARGO_FIELD_LIST) {
            ICarinaWidget cargoWidget = getFormWidget(cargoFieldId);
            if (cargoWidget != null) {
                cargoWidget.setVisible(inEnable);
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(GateAppointmentContainerFormController.class);

    /**
     * These fields are hidden for PUB and DOB appointments. The list mixes GUI metafields, one
     * plain field and one compound field, and each is looked up with getFormWidget.
     */
    private static MetafieldIdList CONTAINER_FIELD_LIST = new MetafieldIdList(new MetafieldId[]{
                    RoadApptsGuiMetafield.GAPPT_CTR_ID,
                    RoadApptsGuiMetafield.GAPPT_CTR_ACCESSORY_ID,
                    RoadApptsGuiMetafield.GAPPT_CTR_SEAL_NBR1,
                    RoadApptsGuiMetafield.GAPPT_CTR_SEAL_NBR2,
                    RoadApptsGuiMetafield.GAPPT_CTR_SEAL_NBR3,
                    RoadApptsGuiMetafield.GAPPT_CTR_SEAL_NBR4,
                    RoadApptsGuiMetafield.GAPPT_CTR_DOOR_DIRECTION,
                    RoadApptsGuiMetafield.GAPPT_CTR_TRUCK_POSITION,
                    RoadApptsGuiMetafield.GAPPT_CTR_OOG_FRONT_CM,
                    RoadApptsGuiMetafield.GAPPT_CTR_OOG_LEFT_CM,
                    RoadApptsGuiMetafield.GAPPT_CTR_OOG_RIGHT_CM,
                    RoadApptsGuiMetafield.GAPPT_CTR_OOG_TOP_CM,
                    RoadApptsGuiMetafield.GAPPT_CTR_IS_OOG,
                    RoadApptsGuiMetafield.GAPPT_FREIGHT_KIND,
                    RoadApptsField.GAPPT_CTR_OOG_BACK_CM,
                    RoadCompoundField.GAPPT_APPT_EQTYP_ID
            }
    );


    /**
     * These fields are hidden for subtypes other than PUB and DOB. The first two entries are the
     * widgets that makeLinkToInspector may turn into links, so links only appear where these
     * fields stay visible.
     */
    private static MetafieldIdList CARGO_FIELD_LIST = new MetafieldIdList(new MetafieldId[]{
                    RoadCompoundField.GAPPT_APPT_BL_NBR,
                    RoadCompoundField.GAPPT_CARGO_SERVICE_ORDER,
                    RoadCompoundField.GAPPT_COMMODITY,
                    RoadCompoundField.GAPPT_PACKAGE_TYPE,
                    RoadCompoundField.GAPPT_UNIT_ID,
                    RoadApptsGuiMetafield.GAPPT_BL_ITEM_QTY,
                    RoadApptsGuiMetafield.GAPPT_TOTAL_VOLUME_CM3,
                    RoadApptsGuiMetafield.GAPPT_BLITEM_BULK_UNIT_ENUM,
                    RoadApptsGuiMetafield.GAPPT_QTY
            }
    );

}
