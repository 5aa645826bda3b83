/*
 * Deletes the gate configuration entity behind a selected tree node. execute reads the
 * "selectedTreeNode" argument. When that node is a GateConfigTreeNode, it asks the node for its
 * delete command and runs it with the node's entity name and a one-element gkey array; anything
 * else is logged as an error.
 */
package com.talbero.road.presentation;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.util.FrameworkUserActions;

import java.io.Serializable;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class GateConfiNodeDeleteCommand extends AbstractBaseCommand {

  /**
   * Sets up the delete action and icon for this command. The action and icon are the default DELETE action and icon
   */
  public GateConfiNodeDeleteCommand() {
    setAttribute("userAction", FrameworkUserActions.DELETE);
    setAttribute("iconId", "/images/delete_16x16.png");
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {
    // A null argument map and a missing key both give a null node, which fails the instanceof test
    // and goes to the error log.
    final ITreeNode treeNode = inArguments == null ? null : (ITreeNode) inArguments.get("selectedTreeNode");
    if (treeNode instanceof GateConfigTreeNode) {
      final GateConfigTreeNode cfgNode = (GateConfigTreeNode) treeNode;
      // The cast requires createDeleteCommand to return a ShowDeleteFormCommand for gate config
      // nodes.
      final ShowDeleteFormCommand deleteCommand = (ShowDeleteFormCommand)cfgNode.createDeleteCommand();

      deleteCommand.execute(cfgNode.getEntityId().getEntityName(),
                            new Serializable[] {cfgNode.getEntityGkey()});

    } else {
      LOGGER.error("selected node is null or not a gate config node " + treeNode);
    }
    // Returns null in every case, so the result of the delete is not passed back to the caller.
    return null;
  }
  
  private static final Logger LOGGER = Logger.getLogger(GateConfiNodeDeleteCommand.class);


}
