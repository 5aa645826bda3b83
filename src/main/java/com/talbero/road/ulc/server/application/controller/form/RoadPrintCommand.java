/*
 * Shows a modal print dialog for one document and sends the chosen print job to a printer from the
 * client, through the server, or to GOS. show() builds the dialog from form ROD032 and fills its
 * widgets from the PrintRequestEntry. It also attaches listeners to the execute and cancel
 * buttons. The execute listener reads the chosen printer and copy count, then picks server or
 * client printing from a configuration setting. It may also send to GOS, and then calls
 * hideDialog(), which removes both listeners and drops the dialog. The public print methods take
 * their inputs as arguments, so they can also be called without the dialog.
 */
package com.talbero.road.ulc.server.application.controller.form;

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
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.help.HelpManager;
import com.talbero.framework.ulc.server.application.view.FrameworkIcons;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.PrintRequestEntry;
import com.talbero.road.presentation.RoadDelegate;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.event.ActionEvent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import org.apache.log4j.Logger;

public class RoadPrintCommand {

    /**
     * Name given to every dialog this class creates, so the dialog can be looked up by name.
     */
    public static final String PRINT_DIALOG = "printDialog";
    /**
     * Supplies the initial widget values and the default printer details, and receives
     * retransformed document data in printOnClient.
     */
    private PrintRequestEntry _printRequestEntry;
    /**
     * Non-null only from show() until hideDialog(); getComponent() returns null outside that
     * window.
     */
    private ULCDialog _dialog;

    public RoadPrintCommand(PrintRequestEntry inPrintRequestEntry) {
        _printRequestEntry = inPrintRequestEntry;
    }

    /**
     * With a parent window, show() creates the dialog as a child of that window; the one-argument
     * constructor leaves _parent null, so the dialog has no owner.
     */
    public RoadPrintCommand(PrintRequestEntry inPrintRequestEntry, ULCWindow inParent) {
        _printRequestEntry = inPrintRequestEntry;
        _parent = inParent;
    }

    protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new DefaultMetafieldFormViewFactory(inForm, inFormAction) {
            protected IMetafieldFormView createView() {
                // Adds a print button under the EXECUTE action id, so configureView and show() can
                // later fetch it with getButton(EXECUTE).
                IMetafieldFormView view = super.createView();
                ULCButton button = ViewHelper.createButton(FrameworkPropertyKeys.LABEL_ACTION_PRINT, FrameworkIcons.PRINT_16x16_NORMAL);
                view.addButton(FrameworkUserActions.EXECUTE, button, FrameworkUserActions.CANCEL);
                return view;
            }

            protected void configureView(final IMetafieldFormView inView) {
                // Passes null to setValues before the widgets are prefilled below, so the values
                // written from the print request are the last ones set.
                inView.getForm().setValues(null);
                IFormWidget widget = inView.getForm().getFormWidget(RoadBizMetafield.DOC_TYPE);
                // Each widget is filled only if the form defines it, so a form without one of
                // these fields still opens.
                if (widget != null) {
                    widget.setValue(_printRequestEntry.getDocTypeId());
                }
                widget = inView.getForm().getFormWidget(RoadBizMetafield.DOC_MESSAGE);
                if (widget != null) {
                    // The message embeds the doc type id; for a doc type id of INGATE the text
                    // reads "Print the INGATE ticket".
                    widget.setValue("Print the " + _printRequestEntry.getDocTypeId() + " ticket");
                }
                widget = inView.getForm().getFormWidget(RoadBizMetafield.PRINTERS);
                if (widget != null) {
                    widget.setValue(_printRequestEntry.getPrinterGkey());
                }
                widget = inView.getForm().getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES);
                if (widget != null) {
                    widget.setValue(_printRequestEntry.getPrintNoOfCopies());
                }
                // The button and listener are kept in fields so hideDialog() can detach exactly
                // this listener later.
                _executeButton = inView.getButton(FrameworkUserActions.EXECUTE);
                _printButtonListener = new AbstractCarinaActionListener() {
                    public void safeActionPerformed(ActionEvent inEvent) {
                        // Only the exact setting SERVER routes printing through the server; any
                        // other value, including null, prints from the client.
                        if ("SERVER".equals(RoadConfig.TICKET_PRINTING_MODE.getSetting(getUserContext()))) {
                            printOnServer(inView);
                        } else {
                            printOnClient(inView);
                        }
                        // GOS printing is an extra step on top of the server or client print, and
                        // runs only when outbound GOS and manual printer selection are both on.
                        if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(getUserContext()) && RoadConfig.GOS_PRINTER_SELECTION_MANUAL.isOn(getUserContext())) {
                            printToGos(inView);
                        }
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Post Script Doc = " + Arrays.toString(_printRequestEntry.getTransformedData()));
                        }
                        // The dialog closes after every print attempt, including when an error
                        // dialog was shown.
                        hideDialog();
                    }
                };
                _executeButton.addActionListener(_printButtonListener);

                _cancelButton = inView.getButton(FrameworkUserActions.CANCEL);
                _cancelButtonListener = new AbstractCarinaActionListener() {
                    public void safeActionPerformed(ActionEvent inEvent) {
                        hideDialog();
                    }
                };
                _cancelButton.addActionListener(_cancelButtonListener);

                // enable the help button
                ULCButton helpButton = inView.getButton(FrameworkUserActions.HELP);
                HelpManager.getHelp().enableHelpOnButton(helpButton, "ROD032");
            }
        };
    }

    /*
    * Print to Client starts
    */
    private void printOnClient(IMetafieldFormView inView) {
        // requireNonNull throws NullPointerException if the form lacks the copies or printers
        // widget; a widget with no value is still allowed through.
        Object copies = Objects.requireNonNull(inView.getForm().getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES)).getValue();
        Serializable printerValue = (Serializable) Objects.requireNonNull(inView.getForm().getFormWidget(RoadBizMetafield.PRINTERS)).getValue();
        // With no printer chosen nothing is printed and no message is shown.
        if (printerValue != null) {
            printOnClient(_printRequestEntry, copies, printerValue);
        }
    }

    /**
     * Prints from the client using the printer address and queue name, and fetches reformatted
     * document data first when the printer's driver is not PostScript.
     */
    public void printOnClient(PrintRequestEntry inPrintRequestEntry, Object inCopies, Serializable inPrinterVal) {
        int noOfCopies;
        // Used when no copy count is given; a count is otherwise taken from inCopies below.
        noOfCopies = 1;//default number of print copies
        String printerAddress = inPrintRequestEntry.getPrinterHostAddress();
        String printServiceId = inPrintRequestEntry.getPrintServiceId();
        PrinterDriverEnum printerDriver = inPrintRequestEntry.getPrinterDriver();
        Serializable docGkey = inPrintRequestEntry.getDocGkey();
        // A selected printer overrides all three defaults from the request entry, so each value
        // comes from one source.
        if (inPrinterVal != null) {
            printerAddress = (String) ViewHelper.getEntityFieldValue("Printer", inPrinterVal, ArgoField.HW_HOST_ADDRESS);
            printServiceId = (String) ViewHelper.getEntityFieldValue("Printer", inPrinterVal, RoadField.PRTR_QUEUE_NAME);
            printerDriver = (PrinterDriverEnum) ViewHelper.getEntityFieldValue("Printer", inPrinterVal, RoadField.PRTR_DRIVER);
        }

        // For a non-null, non-PostScript driver, the document is fetched again by its key and
        // driver, and its formatted data replaces the transformed data on the entry; the entry is
        // changed in place.
        if (isRetransformationNeeded(printerDriver)) {
            BizRequest request = new BizRequest(UlcRequestContextFactory.getUlcRequestContextFactory().getUlcRequestContext().getUserContext());
            request.setParameter(RoadField.DOC_PK.toString(), docGkey);
            request.setParameter(RoadField.PRTR_DRIVER.toString(), printerDriver);
            BizResponse response = CrudDelegate.executeBizRequest(request, "rodGetDocByGkey");
            // A failed fetch is thrown as a wrapped BizFailure, so no printing or error dialog
            // follows.
            if (response.hasError()) {
                throw BizFailure.wrap(CarinaUtils.convertToBizViolation(response));
            }
            ValueObject vao = response.getValueObject("Document");
            inPrintRequestEntry.setTransformedData((byte[]) vao.getFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA));
        }
        // If no of copies as null, we shall create default print job.
        if (inCopies != null) {
            // The copy count must be a Long; a value of 3L gives three copies, and any other
            // non-null type throws ClassCastException.
            noOfCopies = ((Long) inCopies).intValue();
        }
        // The checks run in order: missing document data is reported first, then a printer that
        // has neither a host address nor a queue name.
        if (inPrintRequestEntry.getTransformedData() == null) {
            OptionDialog.showError(RoadPropertyKeys.GATE__ERROR_CLIENT_PRINTING_XSL, RoadPropertyKeys.GATE__ERROR_CLIENT_PRINTING_XSL);
        } else if (printerAddress == null && printServiceId == null) {
            OptionDialog.showError(ArgoPropertyKeys.PRINTER_NO_ADDRESS_OR_QUEUE_NAME,
                    RoadPropertyKeys.GATE__ERROR_PRINTING);
        } else {
            PrintUtil.print(inPrintRequestEntry.getTransformedData(), printerAddress, printServiceId, noOfCopies);
        }
    }
    /*
    * Print to Client Ends
    */

    /*
    * Print to server and Print to GOS starts
    */
    private void printOnServer(IMetafieldFormView inView) {
        Object copies = Objects.requireNonNull(inView.getForm().getFormWidget(RoadBizMetafield.PRINT_NO_OF_COPIES)).getValue();
        Serializable printerValue = (Serializable) Objects.requireNonNull(inView.getForm().getFormWidget(RoadBizMetafield.PRINTERS)).getValue();
        if (printerValue != null) {
            printOnServer(_printRequestEntry, copies, printerValue, getUserContext());
        }
    }

    /**
     * Asks the server to print the document on the chosen printer; no request is sent when
     * inPrinterVal is null.
     */
    public void printOnServer(PrintRequestEntry inPrintRequestEntry, Object inCopies, Serializable inPrinterVal, UserContext inUserContext) {
        BizRequest req;
        req = new BizRequest(inUserContext);
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.DOC_PK, inPrintRequestEntry.getDocGkey());
        if (inPrinterVal != null) {
            // The printer key is rebuilt by parsing the printer value's string form as a Long, so
            // a value whose text is not a whole number throws NumberFormatException.
            fcs.setFieldChange(ArgoField.HW_GKEY, new Long(inPrinterVal + ""));
            fcs.setFieldChange(ArgoField.DOCTYPE_ID, inPrintRequestEntry.getDocTypeId());
            // The copy count is passed through unchanged, including null, for the server to
            // interpret.
            fcs.setFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES, inCopies);
            CrudOperation crud = new CrudOperation(null,
                    5,
                    "Document",
                    fcs,
                    null);
            req.addCrudOperation(crud);
            BizResponse response = RoadDelegate.executeBizRequest(req, "rodPrintDocument");

            // Only SEVERE messages are shown to the user; warnings and lower-level messages in the
            // response are ignored.
            if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr), RoadPropertyKeys.GATE__ERROR_PRINTING, RoadPropertyKeys.GATE__ERROR_PRINTING);
            }
        }
    }

    private void printToGos(IMetafieldFormView inView) {
        Serializable printerValue = (Serializable) Objects.requireNonNull(inView.getForm().getFormWidget(RoadBizMetafield.PRINTERS)).getValue();
        if (printerValue != null) {
            printToGos(_printRequestEntry, printerValue, getUserContext());
        }
    }

    /**
     * Sends the document to GOS for the chosen printer; unlike server printing it sends no doc
     * type or copy count, only the document and printer keys.
     */
    public void printToGos(PrintRequestEntry inPrintRequestEntry, Serializable inPrinterVal, UserContext inUserContext) {
        BizRequest req;
        req = new BizRequest(inUserContext);
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.DOC_PK, inPrintRequestEntry.getDocGkey());
        if (inPrinterVal != null) {
            fcs.setFieldChange(ArgoField.HW_GKEY, new Long(inPrinterVal + ""));
            CrudOperation crud = new CrudOperation(null,
                    5,
                    "Document",
                    fcs,
                    null);
            req.addCrudOperation(crud);
            BizResponse response = CrudDelegate.executeBizRequest(req, "rodPrintToGOS");

            if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
                Iterator msgItr = response.getMessages(MessageLevel.SEVERE).iterator();
                MessageDialog.showMessageDialog(ArgoUtils.createMessageCollector(msgItr), RoadPropertyKeys.GATE__ERROR_PRINTING, RoadPropertyKeys.GATE__ERROR_PRINTING);
            }
        }
    }

    /*
    * Print to server and Print to GOS ends
    */

    /**
     * In case of printer driver as postscript the data is already transformed.
     * In case of other driver we need to do re-transformation.
     */
    private static boolean isRetransformationNeeded(PrinterDriverEnum inPrinterDriver) {
        // With no driver known, the data already on the entry is used as it is.
        if (inPrinterDriver == null) {
            return false;
        }
        return !PrinterDriverEnum.POSTSCRIPT.equals(inPrinterDriver);
    }

    /**
     * form ROD032 supplies the fields, and the factory's configureView hook wires the buttons
     * before the dialog is shown.
     */
    public void show() {
        Form form = ViewHelper.findForm("ROD032");
        IMetafieldFormViewFactory factory = createFormViewFactory(form, FormAction.CREATE);

        IMetafieldFormView formView = factory.createFormView();
        if (_parent != null) {
            // Both branches create a modal dialog; they differ only in whether the parent window
            // is passed.
            _dialog = ViewHelper.createDialog(_parent, formView.getComponent(), createTitle(form, FormAction.CREATE, new ValueObject(null)), true);
        } else {
            _dialog = ViewHelper.createDialog(formView.getComponent(), createTitle(form, FormAction.CREATE, new ValueObject(null)), true);
        }
        _dialog.setName(PRINT_DIALOG);
        // Setting the default button lets the dialog's default key trigger the print listener.
        _dialog.setDefaultButton(formView.getButton(FrameworkUserActions.EXECUTE));
        _dialog.setVisible(true);
        // Uses the execute button stored by configureView when the form view was created.
        _executeButton.requestFocus();
    }

    /**
     * Hides the dialog and detaches both button listeners, so a later show() that wires fresh
     * listeners does not leave the old ones on the buttons.
     */
    public void hideDialog() {
        _dialog.setVisible(false);
        // unload all listeners
        if (_printButtonListener != null && _executeButton != null) {
            _executeButton.removeActionListener(_printButtonListener);
        }
        if (_cancelButtonListener != null && _cancelButton != null) {
            _cancelButton.removeActionListener(_cancelButtonListener);
        }

        _printButtonListener = null;
        _cancelButtonListener = null;
        // Clearing the dialog means getComponent() returns null until show() is called again.
        _dialog = null;
    }

    protected String createTitle(Form inForm, FormAction inFormAction, ValueHolder inCurrentValues) {
        String title = ViewHelper.createFormViewTitle(inForm, inFormAction);
        MetafieldId titleField = inForm.getTitleField();
        // A suffix is added only when the form names a title field and the given values contain
        // it; otherwise the plain form title is returned.
        if ((titleField != null) && inCurrentValues.isFieldPresent(titleField)) {
            Object fieldValue = inCurrentValues.getFieldValue(titleField);
            // The field value is translated with the current request context, giving a title like
            // "title: value".
            return title + ": " + MessageTranslatorUtils.translateParameter(getRequestContext(), fieldValue);
        }
        return title;
    }

    protected final UserContext getUserContext() {
        UlcRequestContext requestContext = getRequestContext();
        return requestContext.getUserContext();
    }

    protected final UlcRequestContext getRequestContext() {
        // Reads the request context current at call time rather than one cached at construction.
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    public ULCDialog getComponent() {
        return _dialog;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadPrintCommand.class);

    private ULCWindow _parent;
    private ULCButton _executeButton;
    private ULCButton _cancelButton;
    /**
     * Both listeners start null and are reset to null by hideDialog(), so hideDialog's checks skip
     * removal when no listener is attached.
     */
    private AbstractCarinaActionListener _printButtonListener = null;
    private AbstractCarinaActionListener _cancelButtonListener = null;


}
