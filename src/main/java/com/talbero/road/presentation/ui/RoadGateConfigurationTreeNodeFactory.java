/*
 * Supplies configuration tree nodes under the bean id "roadGateConfigurationTreeNodeFactory". Both
 * overrides delegate straight to the default Argo factory, so node decoration and context menus
 * behave exactly as in the base class.
 */
package com.talbero.road.presentation.ui;

import com.talbero.argo.presentation.ui.DefaultArgoConfigurationTreeNodeFactory;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.ui.BaseTreeNode;
import com.talbero.framework.presentation.ui.ITreeNode;

import java.util.List;

public class RoadGateConfigurationTreeNodeFactory extends DefaultArgoConfigurationTreeNodeFactory {
    @Override
    protected void decorateNode(ITreeNode inNode) {
        super.decorateNode(inNode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IBaseCommand> getContextMenu(BaseTreeNode inBaseTreeNode) {
        return super.getContextMenu(inBaseTreeNode);
    }

    public static final String BEAN_ID = "roadGateConfigurationTreeNodeFactory";
}
