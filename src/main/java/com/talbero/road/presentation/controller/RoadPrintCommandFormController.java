/*
 * Shows a print dialog for one document ticket and prints it when the user presses the execute
 * button. initForm reads a PrintRequestEntry from the form attributes, afterValuesAssigned fills
 * the document type, message, printer and copy-count widgets from it, and configureButtonPane
 * turns the execute button into a print button. On a click, configuration flags decide among three
 * paths: client printing through PrintUtil, a server print request, and a GOS print request. After
 * these the window is hidden. The entry, the button and its listener are shared state, so initForm
 * must succeed before the other methods run, and dispose detaches the listener.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.util.PrintUtil;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 *
 * Form controller that prints a document ticket on the client, on the server or to GOS
 */
public class RoadPrintCommandFormController extends FormController {

    /**
     * Attribute key under which the caller must supply the PrintRequestEntry; initForm returns
     * false when it is absent.
     */
    public static final String PRINT_REQUEST_ENTRY = "printRequestEntry";
    public static final String PRINT_DIALOG = "printDialog";

    public boolean initForm() {

        // The entry is read only when the superclass initialised successfully, and a missing entry
        // turns that success into false, so later methods can dereference _printRequestEntry
        // without a null check.
        boolean superReturn = super.initForm();

        if (superReturn) {

            // Get the print request entry from the attributes.
            _printRequestEntry = (PrintRequestEntry) getAttribute(PRINT_REQUEST_ENTRY);

            if (_printRequestEntry == null) {
                LOGGER.error("Attribute print request entry is null");
                return false;
            }
        }

        return superReturn;

    }

    /* (non-Javadoc)
     * @see com.talbero.framework.presentation.ui.FormController#configureButtonPane()
     */
    protected void configureButtonPane() {

        super.configureButtonPane();

        // The framework's execute button is reused as the print button: its existing listeners are
        // removed so a click runs only the print listener added below, and its label and icon are
        // switched to print.
        _executeButton = getButton(FrameworkUserActions.EXECUTE);
        if (_executeButton != null) {
            _executeButton.removeAllListeners();
            _executeButton.setLabelPropertyKey(FrameworkPropertyKeys.LABEL_ACTION_PRINT);
            _executeButton.setIconId(FrameworkIcons.PRINT_16x16_NORMAL);
        }
        _printButtonListener = new AbstractCarinaEventListener() {
            @Override
            protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
                // Server printing is chosen only when the mode setting equals exactly "SERVER";
                // any other value, including null, falls through to client printing.
                if (RoadConfig.TICKET_PRINTING_ENABLED.isOn(getUserContext())) {
                    if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
                        printOnServer();
                    } else {
                        printOnClient();
                    }
                }
                // This check is independent of the ticket-printing branch, so one click can both
                // print a ticket and send the document to GOS.
                if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext()) && RoadConfig.GOS_PRINTER_SELECTION_MANUAL.isOn(getUserContext())) {
                    printToGos();
                }
                // The guard avoids building a string of the whole byte array when debug is off;
                // the logged data reflects any re-transformation printOnClient has already stored
                // on the entry.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Post Script Doc = " + Arrays.toString(_printRequestEntry.getTransformedData()));
                }
                // The window is hidden after every print attempt, whatever its outcome; any error
                // dialogs from the print methods have already been shown by then.
                getFormUiProcessor().hideWindow(RoadPrintCommandFormController.this);
            }
        };
        _executeButton.addListener(_printButtonListener);   // removed in dispose()
    }

    /**
     * @see FormController#afterValuesAssigned()
     */
    protected void afterValuesAssigned() {
        super.afterValuesAssigned();

        ICarinaWidget tmpWidget;

        tmpWidget = getFormWidget(RoadBizMetafield.DOC_TYPE);
        if (tmpWidget != null) {
            tmpWidget.setValue(_printRequestEntry.getDocTypeId());
        }

        tmpWidget = getFormWidget(RoadBizMetafield.DOC_MESSAGE);
        if (tmpWidget != null) {
            // The message is built as literal English text rather than from a property key; for
            // example, a document type id X gives "Print the X ticket".
            tmpWidget.setValue("Print the " + _printRequestEntry.getDocTypeId() + " ticket");
        }

        tmpWidget = getFormWidget(RoadBizMetafield.PRINTERS);
        if (tmpWidget != null) {
            tmpWidget.setValue(_printRequestEntry.getPrinterGkey());
        }

        tmpWidget = getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES);
        if (tmpWidget != null) {
            // The copy count is reset to 1 each time values are assigned, and printOnClient casts
            // this widget's value to Long, so the widget must keep holding a Long.
            tmpWidget.setValue(new Long(1));
        }

        setAttribute("enableTheEnablers", Boolean.TRUE);

        _executeButton.requestFocus();
    }

    /**
     * @see FormController#createFormViewTitle()
     */
    public String createFormViewTitle() {
        String tmpTitle = super.createFormViewTitle();

        MetafieldId tmpTitleField = getVariform().getTitleField();
        // The title gets a suffix only when the variform declares a title field and the values
        // contain it; for example, base title "Print" and a translated field value "T1" give
        // "Print: T1".
        if ((tmpTitleField != null) && getValues().isFieldPresent(tmpTitleField)) {
            Object tmpFieldVal = getValues().getFieldValue(tmpTitleField);
            return tmpTitle + ": " + MessageTranslatorUtils.translateParameter(getRequestContext(), tmpFieldVal);
        }

        return tmpTitle;
    }

    /* (non-Javadoc)
     * @see com.talbero.framework.presentation.ui.FormController#dispose()
     */
    public void dispose() {

        // The superclass is disposed first, then the listener is detached and its reference
        // cleared, so the anonymous listener, which refers back to this controller, is no longer
        // held by the button.
        super.dispose();

        if (_printButtonListener != null &&
                _executeButton != null) {
            _executeButton.removeListener(_printButtonListener);
        }
        _printButtonListener = null;
    }   



    /*----------------------------------------------------------
     *
     * PRIVATE METHODS
     *
     *---------------------------------------------------------*/

    /**
     * Spools the document to the print service from the client.
     */
    private void printOnClient() {

        int noOfCopies = 1;
        Object copies = getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES).getValue();
        Serializable printerval = (Serializable) getFormWidget(RoadBizMetafield.PRINTERS).getValue(); //Printer

        // The printer address, queue name and driver default to the entry's values and are
        // replaced below by the "Printer" entity's fields when the user has picked a printer in
        // the widget.
        String printerAddress = _printRequestEntry.getPrinterHostAddress();
        String printServiceId = _printRequestEntry.getPrintServiceId();
        PrinterDriverEnum printerDriver = _printRequestEntry.getPrinterDriver();
        Serializable docGkey = _printRequestEntry.getDocGkey();

        if (printerval != null) {

            printerAddress = (String) FrameworkPresentationUtils.getEntityFieldValue("Printer", printerval, ArgoField.HW_HOST_ADDRESS);
            printServiceId = (String) FrameworkPresentationUtils.getEntityFieldValue("Printer", printerval, RoadField.PRTR_QUEUE_NAME);
            printerDriver = (PrinterDriverEnum) FrameworkPresentationUtils.getEntityFieldValue("Printer", printerval, RoadField.PRTR_DRIVER);
        }

        // For a non-PostScript driver the document is fetched again through "rodGetDocByGkey" with
        // the document key and driver, and the returned formatted data replaces the entry's
        // transformed data; a null driver keeps the existing data.
        if (isRetransformationNeeded(printerDriver)) {

            BizRequest request = new BizRequest(getUserContext());
            request.setParameter(RoadField.DOC_PK.toString(), docGkey);
            request.setParameter(RoadField.PRTR_DRIVER.toString(), printerDriver);

            BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetDocByGkey");

            // A server error ends the method with an exception, so nothing is printed.
            if (response.hasError()) {
                throw BizFailure.wrap(CarinaUtils.convertToBizViolation(response));
            }

            ValueObject vao = response.getValueObject("Document");

            _printRequestEntry.setTransformedData((byte[]) vao.getFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA));
        }

        if (copies != null) {
            // The widget value is cast to Long; when it is null the default of one copy stays.
            noOfCopies = ((Long) copies).intValue();
        }


        // Printing needs transformed data and at least one of a host address or a queue name; each
        // missing requirement shows its own error dialog instead of printing.
        if (_printRequestEntry.getTransformedData() == null) {
            OptionDialog.showError(RoadPropertyKeys.GATE__ERROR_CLIENT_PRINTING_XSL, RoadPropertyKeys.GATE__ERROR_CLIENT_PRINTING_XSL);

        } else {

            if (printerAddress == null && printServiceId == null) {
                OptionDialog.showError(ArgoPropertyKeys.PRINTER_NO_ADDRESS_OR_QUEUE_NAME, RoadPropertyKeys.GATE__ERROR_PRINTING);
            } else {
                PrintUtil.print(_printRequestEntry.getTransformedData(), printerAddress, printServiceId, noOfCopies);
            }
        }

    }

    /**
     * Asks the server to print the document on the selected printer.
     */
    private void printOnServer() {

        BizRequest req = new BizRequest(getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.DOC_PK, _printRequestEntry.getDocGkey());

        // Without a selected printer no request is built or sent, and only the document key has
        // been set.
        if (getFormWidget(RoadBizMetafield.PRINTERS).getValue() != null) {

            Serializable printerval = (Serializable) getFormWidget(RoadBizMetafield.PRINTERS).getValue(); //Printer

            // The printer value is converted to Long through its string form, so its toString must
            // be a decimal number, or a NumberFormatException is thrown.
            fcs.setFieldChange(ArgoField.HW_GKEY, new Long(printerval + ""));
            fcs.setFieldChange(ArgoField.DOCTYPE_ID, _printRequestEntry.getDocTypeId());

            Object copies = getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES).getValue();
            fcs.setFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES, copies);

            CrudOperation crud = new CrudOperation(null, 5, "Document", fcs, null);

            req.addCrudOperation(crud);

            BizResponse response = RoadDelegate.executeBizRequest(req, "rodPrintDocument");

            // Only SEVERE messages from the response are shown to the user; messages of lower
            // levels are not displayed.
            if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr),
                        RoadPropertyKeys.GATE__ERROR_PRINTING, RoadPropertyKeys.GATE__ERROR_PRINTING);
            }

        }
    }

    /**
     * Prints the document to GOS Server
     */
    private void printToGos() {

        BizRequest req = new BizRequest(getUserContext());
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.DOC_PK, _printRequestEntry.getDocGkey());

        if (getFormWidget(RoadBizMetafield.PRINTERS).getValue() != null) {

            Serializable printerval = (Serializable) getFormWidget(RoadBizMetafield.PRINTERS).getValue();

            // Unlike the server print request, the GOS request carries only the document key and
            // the printer key, with no document type or copy count.
            fcs.setFieldChange(ArgoField.HW_GKEY, new Long(String.valueOf(printerval)));

            CrudOperation crud = new CrudOperation(null, 5, "Document", fcs, null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodPrintToGOS");

            if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr),
                        RoadPropertyKeys.GATE__ERROR_PRINTING, RoadPropertyKeys.GATE__ERROR_PRINTING);
                
            }

        }

    }

    /**
     * isRetransformationNeeded(PrinterDriverEnum inPrinterDriver) returns true if transformed data needs to be retrieved again.
     * @param inPrinterDriver : PrinterDriverEnum
     * @return boolean
     */
    private boolean isRetransformationNeeded(PrinterDriverEnum inPrinterDriver) {
        // A null driver gives false, POSTSCRIPT gives false, and any other driver gives true.
        if (inPrinterDriver == null) {
            return false;
        }
        return !(PrinterDriverEnum.POSTSCRIPT.equals(inPrinterDriver));
    }

    private UserContext getUserContext() {
        return getRequestContext().getUserContext();
    }




    /*----------------------------------------------------------
     *
     * MEMBER VARIABLES
     *
     *---------------------------------------------------------*/

    private static final Logger LOGGER = Logger.getLogger(RoadPrintCommandFormController.class);


    /**
     * Set once in initForm and read by every print path; printOnClient may overwrite its
     * transformed data.
     */
    private PrintRequestEntry _printRequestEntry;

    private CarinaButton _executeButton;
    private AbstractCarinaEventListener _printButtonListener;


}
