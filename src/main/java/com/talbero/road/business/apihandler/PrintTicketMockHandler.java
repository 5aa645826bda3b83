/*
 * Simulates printing a ticket by checking the first document in the request's documents element.
 * Only printer PTR1 with a DROPOFF or PICKUP document type passes. Every other case adds one
 * SEVERE message and nothing else happens.
 */
package com.talbero.road.business.apihandler;

import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.GateApiConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class PrintTicketMockHandler extends BaseGateApiHandler implements GateApiConstants
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeInternal(final UserContext inUserContext,
	                               final MessageCollector inOutMessageCollector,
	                               final Element inEPrintTicket,
	                               final Element inOutEResponse,
	                               final List<Element> inOutAdditionalResponses,
	                               final Long inWslogGkey) {


		Namespace ns = inEPrintTicket.getNamespace();
		Element eDocuments = inEPrintTicket.getChild("documents", ns);
		// Only the first document child is examined; further documents in the same request are not
		// checked.
		Element eDocument = eDocuments.getChild("document", ns);
		String ticketType = XmlUtil.getAttributeStringValue(eDocument, "type", ns);
		String printerId = XmlUtil.getAttributeStringValue(eDocument, "printer-id", ns);
		Element eContent = eDocument.getChild("content", ns);

		eContent.getText();


		// The printer is checked before the type, so an unknown printer yields only the printer
		// message. For example, printer PTR2 with type RECEIPT reports PTR2 and never the type.
		if("PTR1".equals(printerId)) {
			if(!"DROPOFF".equals(ticketType) && !"PICKUP".equals(ticketType)) {
				inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__ERROR_DOC_TYPE_UNKNOWN,
						null, new String[]{ticketType});
			}
		} else {
			inOutMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__PRINTER_UNKNOWN, null, new String[]{printerId});
		}

	}

	/**
	 * Skips validation when no schema path is given. Otherwise it adds a header to the string with
	 * ensureHeader and parses it with a validating builder for the schema and namespace, which
	 * surfaces a schema violation as JDOMException.
	 */
	private static void validateAgainstSchema(String inXmlString, String inSchemaPath) throws JDOMException, IOException {
		if(inSchemaPath != null) {
			SAXBuilder builder = XmlUtil.getValidatingSAXBuilder(inSchemaPath, XmlUtil.ARGO_NAMESPACE);
			builder.build(new StringReader(XmlUtil.ensureHeader(inXmlString)));
		}
	}

	@Override
	public boolean isSelfManagedTransactionHandler() {
		return false;
	}

}
