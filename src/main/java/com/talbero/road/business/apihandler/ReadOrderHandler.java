/*
 * Answers a read-order gate API request by adding an eq-orders element to the response and filling
 * it with equipment orders and items found for the request's container. For a container, it finds
 * the preadvised unit by container number and takes the departure and then the arrival order item
 * of the unit's primary equipment. It resolves each item to its equipment order item and order,
 * and adds both through GateApiXmlUtil under the content filter chosen by the request's content
 * attribute.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlContentFilter;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.jdom.Element;
import org.jdom.Namespace;

public class ReadOrderHandler extends BaseGateApiHandler implements GateApiConstants {

    @Override
    public boolean isSelfManagedTransactionHandler() {
        return false;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void executeInternal(final UserContext inUserContext,
                                final MessageCollector inOutMessageCollector,
                                final Element inEReadOrder,
                                final Element inOutEResponse,
                                final List<Element> inOutAdditionalResponses,
                                Long inWslogGkey) throws BizViolation {
        final Namespace ns = inEReadOrder.getNamespace();
        // The request's content attribute picks one filter, which applies to every order written
        // below.
        final XmlContentFilter responseFilter = GateApiXmlUtil.getContentFilter(XmlUtil.getAttributeStringValue(inEReadOrder, "content", ns));

        final Element eEqOrder = inEReadOrder.getChild("eq-order", ns);
        final Element eEqoContainer = inEReadOrder.getChild("container", ns);
        // eq-orders is attached before any lookup, so the response always has it, left empty when
        // nothing matches.
        final Element eEqos = new Element("eq-orders");
        inOutEResponse.addContent(eEqos);

        if (eEqOrder != null) {
            readEqoByNbr();
        }
        if (eEqoContainer != null) {
            final List<EqBaseOrderItem> eqbois = readOrderItemsByContainerNbr(XmlUtil.getAttributeStringValue(eEqoContainer, "eqid", ns));
            for (final EqBaseOrderItem eqboi : eqbois) {
                // Each base item is resolved to an equipment order item, and that item's order to
                // an equipment order, before both are written together.
                final EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
                final EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqoi.getEqboiOrder());
                GateApiXmlUtil.addOrderAndItem(eEqos, eqo, eqoi, responseFilter);
            }

        }
    }

    /**
     * Returns zero, one or two items, with departure before arrival. The list is empty when no
     * preadvised unit matches the container number.
     */
    private List<EqBaseOrderItem> readOrderItemsByContainerNbr(String inCtrNbr) {
        final List<EqBaseOrderItem> eqois = new ArrayList<EqBaseOrderItem>();
        final Unit unit = RoadBizUtil.findPreadvisedUnitByEqNbr(inCtrNbr);
        if (unit != null) {
            UnitEquipment ue = unit.getUnitPrimaryUe();
            if (ue.getUeDepartureOrderItem() != null) {
                eqois.add(ue.getUeDepartureOrderItem());
            }
            if (ue.getUeArrivalOrderItem() != null) {
                eqois.add(ue.getUeArrivalOrderItem());
            }
        }
        return eqois;
    }

    private List<EquipmentOrder> readEqoByNbr() {
        throw new NotImplementedException(getClass().getName() + ".readEqoByNbr");
    }

}
