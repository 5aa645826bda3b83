/*
 * Builds the form command for an inter-facility transfer. Its submit handler reports the outcome
 * and resets the form, and its layout shows two entry fields above a message pane.
 * createFormCommand returns an anonymous subclass of the nested InterFacilityTransferCommand that
 * overrides two hooks. createCommand supplies a submit-data command whose handleResponse shows a
 * dialog on failure. On success it builds a translated message from the first result row, clears
 * both fields and returns focus to the truck license. createFormViewFactory supplies a layout
 * strategy that stacks the truck license and container number fields over the message pane.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.ComponentWrapperLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCRootPane;

import java.util.Map;

public class InterFacilityTransferCommand extends AbstractInterFacilityTransferFormCommand {

  /**
   * Passes the form id and posting logic API name to the superclass unchanged.
   */
  protected InterFacilityTransferCommand(final String inFormId, String inPostingLogicApiName) {
    super(inFormId, inPostingLogicApiName);
  }

  /**
   * Each call builds a new command for the given ids; only the submit handling and the layout
   * differ from the inherited behaviour.
   */
  @Override
  public AbstractInterFacilityTransferFormCommand.InterFacilityTransferCommand createFormCommand(final String inFormId, final String inPostingLogicApiName) {
    return new AbstractInterFacilityTransferFormCommand.InterFacilityTransferCommand(inFormId, inPostingLogicApiName) {
      @Override
      protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, final IMetafieldFormView inMetafieldFormView) {
        return new AbstractInterFacilityTransferSubmitFormDataCommand(inMetafieldFormView) {
          @Override
          protected void handleResponse(BizResponse inResponse) {
            // On failure the response's message collector is shown, with the same property key
            // given for both key arguments. The form fields are left as entered so the user can
            // correct them.
            if (inResponse.hasRequestFailed()) {
              MessageDialog.showMessageDialog(inResponse.getMessageCollector(), RoadPropertyKeys.GATE__ERROR_COMPLETING_INTER_FACILITY_TRANSFER, RoadPropertyKeys.GATE__ERROR_COMPLETING_INTER_FACILITY_TRANSFER);
            } else {
              // Both values come from row 0 of the query result. For container X from facility Y
              // the array is {X, Y}, and the translation receives them in that order.
              QueryResult qr = inResponse.getQueryResult();
              Object eqId = qr.getValue(0, RoadField.TRAN_CTR_NBR);
              Object fcy = qr.getValue(0, RoadBizMetafield.FROM_FCY_ID);
              Object[] parms = {eqId, fcy};
              setSuccessMsg(ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_TRANSFERRED_FROM_FACILITY, parms));
              // The truck license is cleared along with the container number so the next transfer
              // starts from an empty form. Focus then goes back to the truck license, the first
              // field in the layout.
              assignField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, null);

              //Clr out entered value

              assignField(RoadField.TRAN_CTR_NBR, null);

              //Reset focus back to truck license

              focusOnField(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
            }
          }
        };
      }

      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new IFTFormViewFactory(inForm, inFormAction) {
          @Override
          protected ILayoutStrategy createLayout() {
            return new NullSafeLayoutStrategy() {
              @Override
              protected ULCComponent safeLayout(@SuppressWarnings({"rawtypes"}) Map inOrderedFormWidgets) {
                // Fields are added to the panel in display order: truck license first, matching
                // the field the success handler refocuses.
                MultipleFieldLayoutPanel panel = new MultipleFieldLayoutPanel(inOrderedFormWidgets);
                panel.addFieldAndLabel(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
                panel.addFieldAndLabel(RoadField.TRAN_CTR_NBR);
                // The field panel goes on top, and the message pane, wrapped in a layout panel,
                // goes at the bottom.
                TopBottomLayoutPanel topBottomPanel = new TopBottomLayoutPanel();
                ULCComponent messagePanel = createMessagePane();
                topBottomPanel.setTopPanel(panel);
                topBottomPanel.setBottomPanel(new ComponentWrapperLayoutPanel(messagePanel));
                return topBottomPanel.getComponent();
              }
            };

          }
        };

      }
    };
  }

}
