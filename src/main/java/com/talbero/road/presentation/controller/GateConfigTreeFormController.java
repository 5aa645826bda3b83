/*
 * Builds the gate configuration tree: it queries every Operator for its gkey and id, and turns
 * each row into a GateConfigOperatorNode. An optional "roadGateConfigurationTreeNodeFactory" bean
 * can then add child nodes under each one. A severe query failure shows a dialog and returns no
 * tree.
 */
package com.talbero.road.presentation.controller;

import com.talbero.argo.ArgoField;
import com.talbero.argo.presentation.controller.AbstractArgoTreeAwareFormController;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.ITreeNode;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.presentation.GateConfigOperatorNode;
import com.talbero.road.presentation.ui.RoadGateConfigurationTreeNodeFactory;

import java.io.Serializable;

/*
*   This class is used to present the screen to maintain the gate configuration which includes all the operator level and batch level
 *  configuration
*/
public class GateConfigTreeFormController  extends AbstractArgoTreeAwareFormController {

    /**
     * Tree name returned by getName().
     */
    private static final String NAME = "gateConfig";

    /**
     * Tab id returned by getTabName() for the view-only gate configuration pane.
     */
    public static final String TAB_GATE_CONFIG_VIEW_ONLY_PANE = "TAB_GATE_CONFIG_VIEW_ONLY_PANE";

    protected String getName(){
        return NAME;
    }


    protected String getTabName(){
        return TAB_GATE_CONFIG_VIEW_ONLY_PANE;
    }

    /*
*creation of tree for gate configuration
*/

    protected ITreeNode createNodeTree(){

        RequestContext requestContext = PresentationContextUtils.getRequestContext();
        // The CRUD delegate is taken from the request's bean factory under the name
        // "crudBizDelegate".
        CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getListableBeanFactory().getBean("crudBizDelegate");


        // 1. Execute Query to get the root results
        DomainQuery domainQuery = QueryUtils.createDomainQuery("Operator")
                .addDqField(ArgoField.OPR_GKEY)
                .addDqField(ArgoField.OPR_ID);
        // The query returns only the operator gkey and id fields added above.
        BizResponse bizResponse = crudDelegate.processQuery(requestContext, domainQuery);

        // On a severe message the user sees a dialog and a status bar message, and null is
        // returned, so no tree is built.
        if (FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE, null, null)) {
            MessageDialog.showMessageDialog(null, bizResponse, FrameworkUiPropertyKeys.FAILURE__REQUEST, FrameworkUiPropertyKeys.ERROR__SYSTEM_ERROR);
            FrameworkPresentationUtils.setStatusBarMessage(FrameworkUiPropertyKeys.FAILURE__REQUEST);
            return null;
        }

        // 2. For each result the query, create the root nodes
        try {
            QueryResult qr = bizResponse.getQueryResult();
            // Both bounds are inclusive, so the loop visits every row from first to last.
            for(int i = qr.getFirstResult(); i <= qr.getLastResult(); i++){
                ValueHolder vh = qr.getValueHolder(i);
                String oprId = (String) vh.getFieldValue(ArgoField.OPR_ID);
                Serializable oprGkey = (Serializable) vh.getFieldValue(ArgoField.OPR_GKEY);
                //Load Operator tree node without inclusive and exclusive fields.
                _rootNode = new GateConfigOperatorNode(oprGkey, "Operator " + oprId, null, "ARG049", "FORM_GATE_CONFIG_OPERATOR_VIEW_ONLY", "ROD054", "FORM_GATE_CONFIG_VIEW_ONLY", null, RoadField.GATE_CONFIG_OPERATOR, RoadField.GATE_CONFIG_ID, RoadField.GATE_CONFIG_ID);
                _rootNode.setNodeProperties(vh);
                _rootNode.setDoesShowAll(getDoesShowAll());
                _rootNode.setFormController(this);
                // The factory is optional: it is used only when a bean with that name is defined,
                // and it receives the node just built.
                if(requestContext.getListableBeanFactory().containsBeanDefinition("roadGateConfigurationTreeNodeFactory")){
                    RoadGateConfigurationTreeNodeFactory treeNodeFactory = (RoadGateConfigurationTreeNodeFactory) requestContext.getBean("roadGateConfigurationTreeNodeFactory");
                    treeNodeFactory.createRootNode(_rootNode);
                }
            }


        } catch (Exception inEx) {
            // Any exception while building nodes is rethrown as a BizFailure that carries the
            // stack trace text.
            throw BizFailure.create(CarinaUtils.getStackTrace(inEx));
        }

        return _rootNode;

    }
}
