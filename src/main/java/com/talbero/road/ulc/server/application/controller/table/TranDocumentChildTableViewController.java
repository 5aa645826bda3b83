/*
 * Shows the documents of one gate transaction as a child table and adds reprint and XML export
 * actions to it. Rows come from the "getDocsByTran" query, filtered on the master transaction key.
 * Reprint sends one "rodReprintDocuments" request per selected document to the user's gate
 * console, or asks for a console first if none is set. Export fetches one document, parses its XML
 * with external entities and DTD loading turned off, and writes the result to a file.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.presentation.ConsoleProvider;
import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.ulc.server.application.controller.table.AbstractCustomQueryResultChildTableViewController;
import com.talbero.argo.util.XmlFileUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand;
import com.talbero.framework.ulc.server.application.controller.table.TableActionDescription;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadMiscPropertyKeys;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.ulc.server.application.RoadUiUtil;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Child table of the documents of a gate transaction, with reprint and XML export actions.
 */
public class TranDocumentChildTableViewController extends AbstractCustomQueryResultChildTableViewController {

	public TranDocumentChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
		super(inTableVariformId, inMasterRefFieldId, inEntityName);
	}

	/**
	 * Converts the string field id to a MetafieldId and then works like the other constructor.
	 */
	public TranDocumentChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
		super(inTableVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void configureTableView(IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);

		// Both actions share this location list, so each shows in the row context menu and in the
		// drop-down button pane.
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

		TableActionDescription reprintTran = new TableActionDescription();
		reprintTran.setName(RoadMiscPropertyKeys.LABEL_REPRINT_TRANSACTIONS.getKey());
		reprintTran.setText(RoadMiscPropertyKeys.LABEL_REPRINT_TRANSACTIONS);

		TableActionDescription exportTranDocumentXml = new TableActionDescription();
		exportTranDocumentXml.setName(RoadMiscPropertyKeys.LABEL_EXPORT_TRANSACTION_DOCUMENTS.getKey());
		exportTranDocumentXml.setText(RoadMiscPropertyKeys.LABEL_EXPORT_TRANSACTION_DOCUMENTS);

		// The reprint action reads the console once per key and sends each document to that
		// console.
		addActionElement(FrameworkUserActions.SELECT_ACTION,
		                 ArgoUserActions.ROD_REPRINT_TRANSACTION,
		                 reprintTran,
		                 tableLocations,
		                 new AbstractEntityCommand() {
			                 @Override
			                 public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
				                 // With an empty selection the loop never runs, and this empty
				                 // response is the one passed to the dialog at the end.
				                 BizResponse res = new BizResponse();
				                 for (int i = 0; i < inPrimaryKeys.length; i++) {
					                 UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext()
					                                                                   .getUserContext();
					                 // Assumes the user context is an ArgoUserContext whose
					                 // console gkey is a String. A null means no console has been
					                 // picked for this user.
					                 String consoleId = (String) ((ArgoUserContext) userContext).getConsoleGkey();
					                 if (consoleId == null) {
						                 //Show the dialog to choose a console
						                 ConsoleProvider.getConsole(this, inPrimaryKeys);
						                 // This command and every selected key go to
						                 // ConsoleProvider, and this call stops without reprinting
						                 // any document.
						                 return;
					                 } else {
						                 // The console id must be numeric text, or Long.valueOf
						                 // throws NumberFormatException.
						                 Long consoleGkey = Long.valueOf(consoleId);
						                 ViewHelper.displayMessagesIfNeeded(res,
						                                                    MessageLevel.SEVERE,
						                                                    RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,
						                                                    RoadPropertyKeys.REPRINT_TRANSACTION_FAILED);
						                 // res is overwritten on each pass, so the dialog after
						                 // the loop reflects the response for the last key
						                 // reprinted.
						                 res = reprintDocument(userContext, consoleGkey, inPrimaryKeys[i]);
					                 }
				                 }

				                 ViewHelper.displayMessagesIfNeeded(res,
				                                                    MessageLevel.SEVERE,
				                                                    RoadPropertyKeys.REPRINT_TRANSACTION_FAILED,
				                                                    RoadPropertyKeys.REPRINT_TRANSACTION_FAILED);
			                 }

			                 public int getPrimaryKeySupport() {
				                 // multiple selected keys
				                 return 6;
			                 }
		                 });

		// Export reads only inPrimaryKeys[0] and ignores any further keys.
		addActionElement(FrameworkUserActions.SELECT_ACTION, ArgoUserActions.ROD_EXPORT_GATE_TRANSACTION_DOCUMENTS, exportTranDocumentXml, tableLocations,
		                 new AbstractEntityCommand() {
			                 @Override
			                 public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
				                 exportDocumentData(UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext(),
				                                    inPrimaryKeys[0]);
			                 }

			                 public int getPrimaryKeySupport() {
				                 // single selected key only
				                 return 2;
			                 }
		                 });

	}

	/**
	 * Loads one document with "rodGetDocByGkey". A failed response is converted to a violation and
	 * thrown as a BizFailure before any XML is read.
	 */
	private void exportDocumentData(UserContext inUserContext, Serializable inPrimaryKey) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.DOC_PK.toString(), inPrimaryKey);
		BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetDocByGkey");

		if (response.hasError()) {
			throw BizFailure.wrap(CarinaUtils.convertToBizViolation(response));
		}

		// The XML text sits in the DOC_DATA field of the "Document" value object.
		ValueObject vao = response.getValueObject("Document");
		String docDataXml = vao.getFieldString(RoadField.DOC_DATA);

		//build Jdom document from xml string, without resolving external entities or DTDs
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc;
		try {
			doc = saxBuilder.build(new StringReader(docDataXml));
		} catch (JDOMException e) {
			LOGGER.error(e);
			OptionDialog.showError(RoadPropertyKeys.GATE__INVALID_XML_DATA, null);
			return;
		} catch (IOException e) {
			LOGGER.error(e);
			OptionDialog.showError(RoadPropertyKeys.GATE__XML_DATA_RETRIEVAL, null);
			return;
		}

		// The parsed document is turned back into text by XmlUtil.toString, and that text is what
		// gets exported.
		String docFormattedXml = XmlUtil.toString(doc, true);

		XmlFileUtil.exportXmlFile(docFormattedXml);
	}

	/**
	 * Sends the document key and console gkey in one "rodReprintDocuments" request, then opens the
	 * print dialog with the returned "Document" value object.
	 */
	private BizResponse reprintDocument(UserContext inUserContext, Long inConsoleGkey, Serializable inDocGkey) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.DOC_PK.toString(), inDocGkey);
		request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");

		ValueObject vao = response.getValueObject("Document");
		RoadUiUtil.showPrintDialog(vao);

		// The response goes back to the reprint loop, which shows any SEVERE messages.
		return response;
	}

	@Override
	protected BizResponse fetchTableData() {
		// Table rows are loaded under the user context of the current ULC request.
		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(requestContext.getUserContext());

		// _masterPrimaryKey is the selected master transaction, so only its documents are listed.
		req.setParameter(RoadField.TRAN_GKEY.toString(),  _masterPrimaryKey);
		req.setQueryTarget("roadFacade", "getDocsByTran");
		BizResponse rsp = CrudDelegate.processBizRequest(req);
		ValueObject vao = rsp.getValueObject("Document");
		// With no "Document" in the response, the query result is set to an empty list so the
		// table shows no rows.
		if(vao == null) {
			rsp.setQueryResult(new QueryResultImpl(new ArrayList()));
		}

		return rsp;
	}

	/**
	 * One logger shared by every instance, used only for XML export failures.
	 */
	private static final Logger LOGGER = Logger.getLogger(TranDocumentChildTableViewController.class);
}
