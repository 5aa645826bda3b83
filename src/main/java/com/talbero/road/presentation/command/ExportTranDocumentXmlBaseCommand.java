/*
 * Fetches one transaction document by key through the "rodGetDocByGkey" business request and
 * parses the XML text held in its data field. It then exports that XML as a file. execute picks
 * the first selected key and exportDocumentData does the fetch, parse and export. A failed request
 * throws, while XML that cannot be parsed or read shows an error dialog and exports nothing.
 */
package com.talbero.road.presentation.command;

import com.talbero.argo.util.XmlFileUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This command is to export Xml from base Document data
 */
public class ExportTranDocumentXmlBaseCommand extends AbstractBaseCommand {

    @Override
    public Object execute(Map<String, Object> inAttributes) {
        Serializable[] docGkeys = getSourceAsArray();
        // Only the first selected document is exported; any further keys in the selection are
        // ignored.
        exportDocumentData(FrameworkPresentationUtils.getUserContext(), docGkeys[0]);

        return null;
    }

    private void exportDocumentData(UserContext inUserContext, Serializable inPrimaryKey) {
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter(RoadField.DOC_PK.toString(), inPrimaryKey);
        BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetDocByGkey");
        if (response.hasError()) {
            // A failed fetch is raised as a BizFailure to the caller, unlike the parse errors
            // below, which are reported in a dialog.
            throw BizFailure.wrap(CarinaUtils.convertToBizViolation(response));
        }

        // The fetched record comes back as the value object named "Document", and its DOC_DATA
        // field holds the stored XML text.
        ValueObject vao = response.getValueObject("Document");
        String docDataXml = vao.getFieldString(RoadField.DOC_DATA);

        // Parse XML String to document object
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities or DTDs
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc;
        try {
            doc = saxBuilder.build(new StringReader(docDataXml));
        } catch (JDOMException e) {
            LOGGER.error(e);
            // Malformed XML is logged and reported as invalid data, and the method returns before
            // anything is exported.
            OptionDialog.showError(RoadPropertyKeys.GATE__INVALID_XML_DATA, null);
            return;
        } catch (IOException e) {
            LOGGER.error(e);
            // A read failure gets its own retrieval message, kept apart from malformed content.
            OptionDialog.showError(RoadPropertyKeys.GATE__XML_DATA_RETRIEVAL, null);
            return;
        }

        // The file is written from the parsed tree turned back into text, not from the raw stored
        // string.
        String docFormattedXml = XmlUtil.toString(doc, true);
        XmlFileUtil.exportXmlFile(docFormattedXml);
    }

    private static final Logger LOGGER = Logger.getLogger(ExportTranDocumentXmlBaseCommand.class);

}
