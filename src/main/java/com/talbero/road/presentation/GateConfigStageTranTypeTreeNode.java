/*
 * Represents a tree node for a gate stage transaction type and passes its stage type through to
 * the shared gate-config node base. Its delete command asks the user to confirm. On YES it sends a
 * request that marks the configuration as changed for the first selected key, then deletes all
 * selected keys through RoadDelegate. On success it removes the tree node for each key, and on
 * failure it shows an error message. Truck-visit and transaction-type options are switched off for
 * this node.
 */
package com.talbero.road.presentation;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class GateConfigStageTranTypeTreeNode extends GateConfigTreeNode {

  public GateConfigStageTranTypeTreeNode(Serializable inEntityGkey,
                                         String inLabel,
                                         ITreeNode inParentNode,
                                         @Nullable String inVariformId,
                                         @Nullable String inViewVariformId,
                                         String inChildVariformId,
                                         String inChildViewVariformid,
                                         @Nullable MetafieldId inParentMetafieldId,
                                         @Nullable MetafieldId inPathToParentMetafieldId,
                                         MetafieldId inNaturalKeyFieldId,
                                         MetafieldId inSortFieldId,
                                         GateStageTypeEnum inGateStageTypeEnum) {
    // The stage type is the extra argument compared with the other gate-config nodes, and it is
    // stored by the base constructor.
    super(inEntityGkey, inLabel, inParentNode, inVariformId, inViewVariformId,
            inChildVariformId, inChildViewVariformid, inParentMetafieldId, inPathToParentMetafieldId, inNaturalKeyFieldId, inSortFieldId, inGateStageTypeEnum);
  }

  /**
   * Replaces the default delete flow with a yes/no confirmation that runs the mark-changed request
   * and the delete from the dialog callback.
   */
  public IEntityCommand createDeleteCommand() {
    return new ShowDeleteFormCommand(getVariformId()) {

      protected void show(Form inForm, final Serializable[] inPrimaryKeys) {

        final String entityName = "GateStageTranType";
        OptionDialog.showQuestion(getPromptMessage(inPrimaryKeys), getTitleMessage(), ButtonTypes.YES_NO,
                new AbstractCarinaOptionCommand() {

                  protected void safeExecute(ButtonType inOption) {
                    // Any answer other than YES, including closing the dialog, only shows the
                    // cancel message, and nothing is sent.
                    if (!ButtonType.YES.equals(inOption)) {
                      final PropertyKey message = getCancelMessage();
                      GateConfigStageTranTypeTreeNode.this.setStatusBarMessage(message);

                    } else {

                      // Mark the configuration as changed for this entity before deleting it.
                      BizRequest req = new BizRequest(FrameworkPresentationUtils.getUserContext());
                      // The entity name is fixed as "GateStageTranType" and, with the key, tells
                      // the mark-changed request which record is affected.
                      req.setParameter(RoadBizMetafield.ENTITY_NAME.getFieldId(), entityName);
                      // Only index 0 is sent, so at least one primary key is expected, and with
                      // several keys only the first is marked.
                      req.setParameter(RoadBizMetafield.ENTITY_PK.getFieldId(), inPrimaryKeys[0]);
                      CrudDelegate.executeBizRequest(req, "rodMarkConfigurationChanged");

                      // The mark-changed request has already been sent at this point, whatever the
                      // delete's outcome.
                      BizResponse response = RoadDelegate.deleteGateStageTranType(
                              GateConfigStageTranTypeTreeNode.this.getRequestContext().getUserContext(), inPrimaryKeys);
                      // On failure the tree node stays and an error is shown. On success the
                      // node for every key is removed.
                      if (response.hasRequestFailed()) {
                        GateConfigStageTranTypeTreeNode.this.processErrorMessage(response, RoadPropertyKeys.GATE_CANNOT_DELETE_GATE_STAGE_TRAN_TYPE);
                      } else {
                        for (Serializable primaryKey : inPrimaryKeys) {
                          GateConfigStageTranTypeTreeNode.this.deleteEntityNodeInResponseToUiEvent(primaryKey);
                        }
                      }
                    }
                  }
                });
      }
    };
  }

  /**
   * Returns false for this node type, whatever the entity.
   */
  public boolean isTruckVisitAllowed() {
    return false;
  }

  /**
   * Like the truck-visit option, the transaction-type option is always off for this node.
   */
  public boolean isTranTypeAllowed() {
    return false;
  }
}
