/*
 * Lists the documents of a truck visit in a child table and offers reprint and XML export actions
 * for them. Rows come from a custom query keyed by the master truck visit key; when the response
 * carries no "Document" value object, an empty result is put in its place. Reprint sends one
 * request per selected document, each with the console key from the user context. Export fetches
 * the first selected document, parses its stored XML data and writes it out as a file, showing an
 * error dialog when parsing or reading fails.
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
 * Controls the truck visit document child table.
 *
 */

@SuppressWarnings("rawtypes")
public class TruckVisitDocumentChildTableViewController extends AbstractCustomQueryResultChildTableViewController {
	public TruckVisitDocumentChildTableViewController(String inTableVariformId, MetafieldId inMasterRefFieldId, String inEntityName) {
		super(inTableVariformId, inMasterRefFieldId, inEntityName);
	}

	/**
	 * Converts the string field id with MetafieldIdFactory and then builds the controller as the
	 * MetafieldId constructor does.
	 */
	public TruckVisitDocumentChildTableViewController(String inTableVariformId, String inMasterRefFieldId, String inEntityName) {
		super(inTableVariformId, MetafieldIdFactory.valueOf(inMasterRefFieldId), inEntityName);
	}

	@Override
	protected void configureTableView(final IMetafieldTableView inTableView) {
		super.configureTableView(inTableView);

		// The same context menu and drop-down locations are used for both actions.
		TableLocation.TableLocationList tableLocations = new TableLocation.TableLocationList();
		tableLocations.add(TableLocation.CONTEXT_MENU);
		tableLocations.add(TableLocation.DROP_DOWN_BUTTON_PANE);

		TableActionDescription reprintTran = new TableActionDescription();
		reprintTran.setName(RoadMiscPropertyKeys.LABEL_REPRINT_TRANSACTIONS.getKey());
		reprintTran.setText(RoadMiscPropertyKeys.LABEL_REPRINT_TRANSACTIONS);

		TableActionDescription exportTranDocumentXml = new TableActionDescription();
		exportTranDocumentXml.setName(RoadMiscPropertyKeys.LABEL_EXPORT_TRANSACTION_DOCUMENTS.getKey());
		exportTranDocumentXml.setText(RoadMiscPropertyKeys.LABEL_EXPORT_TRANSACTION_DOCUMENTS);

		addActionElement(
				FrameworkUserActions.SELECT_ACTION,
				ArgoUserActions.ROD_REPRINT_TRANSACTION,
				reprintTran,
				tableLocations,
				new AbstractEntityCommand() {
					@Override
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						// Replaced by each document's response; it is only a starting value.
						BizResponse response = new BizResponse();
						// Each selected document is reprinted in its own request, and the messages
						// of each request are shown as it completes.
						for (int i = 0; i < inPrimaryKeys.length; i++) {
							UserContext userContext = UlcRequestContextFactory.getUlcRequestContextFactory()
									.getUlcRequestContext()
									.getUserContext();
							// The console check runs inside the loop, so with no console key the
							// first pass hands the command and all keys to ConsoleProvider and
							// returns before any document is reprinted.
							String consoleId = (String) ((ArgoUserContext) userContext).getConsoleGkey();
							if (consoleId == null) {
								ConsoleProvider.getConsole(this, inPrimaryKeys);
								return;
							} else {
								Long consoleGkey = Long.valueOf(consoleId);
								response = reprintDocument(userContext, consoleGkey, inPrimaryKeys[i]);
								ViewHelper.displayMessagesIfNeeded(
										response,
										MessageLevel.SEVERE,
										RoadPropertyKeys.REPRINT_TRUCK_VISIT_FAILED,
										RoadPropertyKeys.REPRINT_TRUCK_VISIT_FAILED);
							}
						}
					}

					@Override
					public int getPrimaryKeySupport() {
						return 6;
					}
				});

		addActionElement(
				FrameworkUserActions.SELECT_ACTION,
				ArgoUserActions.ROD_EXPORT_GATE_TRANSACTION_DOCUMENTS,
				exportTranDocumentXml,
				tableLocations,
				new AbstractEntityCommand() {
					@Override
					public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
						// Only the first selected key is exported.
						exportDocumentData(UlcRequestContextFactory.getUlcRequestContextFactory()
								                   .getUlcRequestContext()
								                   .getUserContext(), inPrimaryKeys[0]);
					}

					@Override
					public int getPrimaryKeySupport() {
						return 2;
					}
				});

	}

	private void exportDocumentData(UserContext inUserContext, Serializable inPrimaryKey) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.DOC_PK.toString(), inPrimaryKey);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetDocByGkey");
		// An error response is turned into a BizViolation and thrown wrapped in a BizFailure, so
		// no parsing is attempted.
		if (response.hasError()) {
			throw BizFailure.wrap(CarinaUtils.convertToBizViolation(response));
		}

		ValueObject vao = response.getValueObject("Document");
		// The document's stored data is read as a string of XML from the DOC_DATA field.
		String docDataXml = vao.getFieldString(RoadField.DOC_DATA);

		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities in stored document data
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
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

		// The parsed document is turned back into text by XmlUtil with the flag set to true, and
		// that string is what XmlFileUtil exports.
		String docFormattedXml = XmlUtil.toString(doc, true);
		XmlFileUtil.exportXmlFile(docFormattedXml);
	}

	/**
	 * Sends the document key under DOC_PK, together with the console key, to the
	 * rodReprintDocuments operation that the transaction table calls with a transaction key. The
	 * returned "Document" value object is passed to the print dialog before the response is handed
	 * back for message display.
	 */
	private BizResponse reprintDocument(UserContext inUserContext, Long inConsoleGkey, Serializable inDocGkey) {
		BizRequest request = new BizRequest(inUserContext);
		request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), inConsoleGkey);
		request.setParameter(RoadField.DOC_PK.toString(), inDocGkey);

		BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
		ValueObject vao = response.getValueObject("Document");
		RoadUiUtil.showPrintDialog(vao);

		return response;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected BizResponse fetchTableData() {
		// The data is fetched through the current ULC request context, using its user context for
		// the request.
		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		BizRequest req = new BizRequest(requestContext.getUserContext());
		// The master row's primary key, held by the parent class, is the truck visit key for the
		// roadFacade query.
		req.setParameter(RoadField.TRAN_TRUCK_VISIT.toString(), _masterPrimaryKey);
		req.setQueryTarget("roadFacade", "getTruckVisitDocByTvGkey");

		BizResponse rsp = CrudDelegate.processBizRequest(req);
		ValueObject vao = rsp.getValueObject("Document");
		// Without a "Document" value object the query result is replaced by an empty list, so the
		// table shows no rows.
		if (vao == null) {
			rsp.setQueryResult(new QueryResultImpl(new ArrayList<Object>()));
		}

		return rsp;
	}

	private static final Logger LOGGER = Logger.getLogger(TruckVisitDocumentChildTableViewController.class);

}
