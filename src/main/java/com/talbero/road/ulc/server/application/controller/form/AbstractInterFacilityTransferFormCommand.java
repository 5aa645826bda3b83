/*
 * Opens a create form for an inter-facility transfer and posts its data directly to a named
 * posting logic API. execute asks a subclass, through createFormCommand, for an
 * InterFacilityTransferCommand and runs it with a null argument. That command builds the view
 * through IFTFormViewFactory and the submit step through
 * AbstractInterFacilityTransferSubmitFormDataCommand. The outer fields are shared state: the
 * nested constructor overwrites _postingLogicApiName, which the submit command then reads, and the
 * factory stores its message pane in _htmlPane for getMsgPane to return.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractDirectSubmitFormDataCommand;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.road.RoadField;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCHtmlPane;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.util.Dimension;

public abstract class AbstractInterFacilityTransferFormCommand implements ICommand {
    private String _formId;
    private String _postingLogicApiName;
    /**
     * Set only when createMessagePane runs; until then getMsgPane returns null.
     */
    private ULCHtmlPane _htmlPane;

    /**
     * Width in pixels shared by the spacer filler and the HTML message pane, so both line up at
     * 500.
     */
    public static final int WIDTH = 500;

    protected AbstractInterFacilityTransferFormCommand(String inFormId, String inPostingLogicApiName) {
        _formId = inFormId;
        _postingLogicApiName = inPostingLogicApiName;
    }

    public void execute() {
        InterFacilityTransferCommand command = createFormCommand(_formId, _postingLogicApiName);
        command.execute(null);
    }

    /**
     * Being an inner class, the returned command is bound to this outer instance and writes to its
     * fields.
     */
    abstract public InterFacilityTransferCommand createFormCommand(final String inFormId, final String inPostingLogicApiName);

    protected class InterFacilityTransferCommand extends ShowCreateFormCommand {
        public InterFacilityTransferCommand(String inFormId, final String inPostingLogicApiName) {
            super(inFormId, false);
            // Writes the enclosing command's field, so this API name replaces the one given to the
            // outer constructor and is the one the submit command posts to.
            _postingLogicApiName = inPostingLogicApiName;
        }

        @Override
        protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
            return new AbstractInterFacilityTransferSubmitFormDataCommand(inMetafieldFormView);
        }

        @Override
        protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
            return new IFTFormViewFactory(inForm, inFormAction);
        }


        protected class AbstractInterFacilityTransferSubmitFormDataCommand extends AbstractDirectSubmitFormDataCommand {
            public AbstractInterFacilityTransferSubmitFormDataCommand(IMetafieldFormView inView) {
                // Reads _postingLogicApiName when constructed, so it uses whatever value the last
                // InterFacilityTransferCommand constructor stored.
                super(_postingLogicApiName, inView, true);
            }

            @Override
            protected void handleResponse(BizResponse inResponse) {
                // intentionally does nothing with the response
            }

            @Override
            protected MetafieldId extractFailedField(BizResponse inResponse) {
                MetafieldId field = super.extractFailedField(inResponse);
                // When the base class finds no failed field in the response, the truck license
                // number field is reported instead, so an error still points at a field.
                if (field == null) {
                    field = RoadField.TVDTLS_TRUCK_LICENSE_NBR;
                }
                return field;
            }

            @Override
            protected ULCHtmlPane getMsgPane() {
                return _htmlPane;
            }
        }


        protected class IFTFormViewFactory extends DefaultMetafieldFormViewFactory {

            public IFTFormViewFactory(Form inForm, FormAction inFormAction) {
                super(inForm, inFormAction);
            }

            @Override
            protected void configureView(IMetafieldFormView inView) {
                super.configureView(inView);
            }

            @Override
            protected final ULCContainer createMessagePane() {
                // Two columns, one row: the filler spans both columns to fix the width at WIDTH,
                // and the HTML pane expands across the top below it.
                ULCBoxPane msgPane = new ULCBoxPane(2, 1);
                msgPane.add(2, ULCBoxPane.BOX_LEFT_TOP, new ULCFiller(WIDTH, 10));
                // Kept in the outer field so getMsgPane can hand it to the submit command; each
                // call replaces the previous pane.
                _htmlPane = new ULCHtmlPane();
                _htmlPane.setPreferredSize(new Dimension(WIDTH, 60));
                _htmlPane.setOpaque(false);
                msgPane.add(ULCBoxPane.BOX_EXPAND_TOP, _htmlPane);
                ULCBorderLayoutPane panel = new ULCBorderLayoutPane();
                // Placed at NORTH so the message area keeps its preferred height at the top.
                panel.add(msgPane, ULCBorderLayoutPane.NORTH);
                return panel;
            }
        }
    }
}
