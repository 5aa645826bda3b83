/*
 * Adds gate navigation to the tree once it has been parsed: one node per gate set up for the
 * user's facility, the gate's stage nodes beneath it, and a closing trouble node.
 * navigationTreeParsed first checks that the tree is mutable, that it contains the mid-gate node
 * and that the user's scope is deep enough. It then fetches gate menus through a biz request and
 * chains nodes with attachGateNode, attachGateMenuNodes and attachNode, inserting each one after
 * the node added before it. Stage and trouble nodes carry command factories that build a gate form
 * command from the request context's bean factory. Subclasses supply the mid-gate parent and the
 * inspections anchor ids, and the _gateId field carries the last attached stage's gate id from the
 * stage loop to the trouble node.
 */
package com.talbero.road.presentation.navigation;

import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.ICommand;
import com.talbero.framework.presentation.context.IRichUiRequestContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.navigation.AbstractSessionLifeCycleListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.ulc.server.application.navigation.AnchorEnum;
import com.talbero.framework.ulc.server.application.navigation.DynamicNavigationTemplate;
import com.talbero.framework.ulc.server.application.navigation.ICommandFactory;
import com.talbero.framework.ulc.server.application.navigation.IDynamicNavigationTemplate;
import com.talbero.framework.ulc.server.application.navigation.IMutableNavigationTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.INavigationTreeProvider;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.navigation.NavigationLevel;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.presentation.command.ConfigurableGateFormCommand;
import com.talbero.security.authorization.IDecisionManager;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.license.feature.IFeatureId;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRoadDynamicNavigationSessionLifeCycleListener extends AbstractSessionLifeCycleListener {
    public static final IFeatureId GATE_ID = FeatureIdFactory.valueOf("GATE");

    private static final String TROUBLE = "TROUBLE";
    /**
     * Prefix for stage node ids; attachGateMenuNodes appends the upper-cased gate config and stage
     * ids to it.
     */
    private static final String GATESTAGE = "GateConfigStage.";

    /**
     * Gate id of the most recently attached stage node, set inside attachGateMenuNodes; when it is
     * non-null, navigationTreeParsed uses it to attach the trouble node.
     */
    private String _gateId;

    /**
     * Changes the tree only when the provider is mutable, the mid-gate node is present and the
     * scope depth is at least 3; if any of these fails, or the gate menu fetch returns null, the
     * method returns and the tree is left as it was.
     */
    public void navigationTreeParsed() {
        IRichUiRequestContext richUiRequestContext = (IRichUiRequestContext) getRequestContext();

        INavigationTreeProvider navigationTreeProvider = richUiRequestContext.getNavigationTreeProvider();

        if (!(navigationTreeProvider instanceof IMutableNavigationTreeProvider)) {
          return;
        }

        IMutableNavigationTreeProvider mutableTreeProvider = (IMutableNavigationTreeProvider) navigationTreeProvider;
        // Every node added below goes under the mid-gate node, so without that node there is
        // nowhere to attach anything.
        if ((navigationTreeProvider.getRoot() == null) ||
            (navigationTreeProvider.getRoot().find(getMidGateNavigationId()) == null)) {
            return;
        }
        // determine scope of user via the scope coordinate
        final int userContextDepth = richUiRequestContext.getUserContext().getScopeCoordinate().getDepth();
        if (userContextDepth < 3) {
            return;
        }

        //need gate navigation node
        ValueObject[] gateMenus = getValidGateMenuIdsForFcy();

        if (gateMenus == null)
            return;

        // initial holds the last gate node kept in the tree, starting at the inspections anchor,
        // and previous holds the anchor for the next gate.
        NavigationId initial = getRoadInspectionsNavigationId();
        NavigationId previous = initial;

        for (int i = 0; i < gateMenus.length; i++) {

            ValueObject gateObject = gateMenus[i];
            ValueObject[] gateStages = (ValueObject[]) gateObject.getFieldValue(RoadField.GATE_CONFIG_STAGES);

            //To create a gate(navigation node), there has to be at least one stage under the gate [minimum]
            if (gateStages == null || gateStages.length <= 0) {
                LOGGER.warn("A gate " + gateObject + " is defined without any gate stages.");
                continue;
            }

            // The gate id used for the node id and label comes from the first stage; for example,
            // gate id "G1" gives node id "Gate.G1" with text "G1".
            ValueObject gateStage1 = ((ValueObject[]) gateObject.getFieldValue(RoadField.GATE_CONFIG_STAGES))[0];
            String gateId = (String) gateStage1.getFieldValue(RoadField.GATE_ID);

            //First add the gate node
            String nodeId = "Gate." + gateId;

            previous = attachGateNode(mutableTreeProvider, nodeId, gateId, previous);

            //Now add valid stages under the gate
            if (mutableTreeProvider.getRoot().find(previous) == null) {
                LOGGER.warn("A gate " + previous + " could not be added, most likely because the privilege was not granted.");
            } else {
                //Add gate stages below
                NavigationId nodeToCheck = attachGateMenuNodes(mutableTreeProvider, gateObject, previous);

                //If there are no children attached below the node that was added, then remove the node.
                if (mutableTreeProvider.getRoot().find(previous).getChildren().isEmpty()) {
                    // Stage nodes can also fail to attach; a gate left empty is removed, and
                    // previous rolls back so the next gate anchors after the last kept gate. For
                    // example, with gates A, B and C where B ends up empty, C is inserted after A.
                    INavigation parent = mutableTreeProvider.getRoot().find(previous).getParent();
                    mutableTreeProvider.removeNavigation(previous, parent);
                    previous = initial;
                } else {
                    // A kept gate becomes the fallback anchor for any later gate that ends up
                    // empty.
                    initial = previous;
                }

                RequestContext requestContext = getRequestContext();
                UserContext userContext = requestContext.getUserContext();
                IDecisionManager accessDecisionManager = (IDecisionManager) PortalApplicationContext.getBean("roleDecisionManager");
                boolean isNodeAllowed = accessDecisionManager.isAllowed(userContext, nodeToCheck, null);

                //Add separator
                if ((i == 0) && isNodeAllowed && !previous.equals(initial)) {
                    NavigationId separator = NavigationId.getInstance("ROAD__DYNAMIC_NAV_SEPARATOR_AFTER_" + i);
                    IDynamicNavigationTemplate dynaSeparatorNode = new DynamicNavigationTemplate(
                                                                                                 separator, "separator", null, null, null,
                                                                                                 NavigationLevel.SEPARATOR, null, null);

                    mutableTreeProvider.addNavigation(dynaSeparatorNode, getMidGateNavigationId(),
                                                      AnchorEnum.AFTER, initial);
                }
            }
        }

        //Add trouble after all the stages are added for the whole facility
        if (_gateId != null) {
            // The node id and the stage id argument both use the translated TROUBLE text. The node
            // goes after previous, which is the last kept gate or the inspections anchor, and
            // opens FORM_TRUCK_VISIT_EDIT with the last gate id and no stage type.
            String trouble = FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.TROUBLE);
            String stageMenuId = "GateStage_XX_" + trouble;
            attachNode(mutableTreeProvider, stageMenuId, FrameworkPresentationUtils.getTranslation(RoadPropertyKeys.TROUBLETRAN),
                       getMidGateNavigationId(), previous, trouble, _gateId, "FORM_TRUCK_VISIT_EDIT", null);

        }
    }

    /**
     * Anchor after which the first gate node is inserted, and the fallback anchor when no gate is
     * kept.
     */
    protected abstract NavigationId getRoadInspectionsNavigationId();


    /**
     * Adds one FUNCTIONAL_SUB_MODULE node per stage under inParent, each after the previous stage
     * node, with a null anchor for the first. It records each stage's gate id in _gateId and
     * returns the last stage's id, or null when the gate object is null.
     */
    private NavigationId attachGateMenuNodes(IMutableNavigationTreeProvider inMutableTreeProvider,
                                             ValueObject inGateObj,
                                             NavigationId inParent) {
        NavigationId previous = null;

        if (inGateObj != null) {
            ValueObject[] gateStageObjs;
            gateStageObjs = (ValueObject[]) inGateObj.getFieldValue(RoadField.GATE_CONFIG_STAGES);

            for (int i = 0; i < gateStageObjs.length; i++) {
                String stageId = (String) gateStageObjs[i].getFieldValue(RoadField.STAGE_ID);
                String gateId = (String) gateStageObjs[i].getFieldValue(RoadField.GATE_ID);
                String gateStageId = (String) gateStageObjs[i].getFieldValue(RoadField.STAGE_GATE_CONFIG);
                // Ids and labels combine stage fields; for example, config "g1" and stage "ingate"
                // give id "GateConfigStage.G1.INGATE", and gate "G1" with menu id "Ingate" gives
                // text "G1: Ingate".
                String stageMenuId = GATESTAGE + gateStageId.toUpperCase() + "." + stageId.toUpperCase();
                String stageMenuText = gateId + ": " + (String) gateStageObjs[i].getFieldValue(RoadField.STAGE_MENU_ID);
                GateStageTypeEnum stageType = (GateStageTypeEnum) gateStageObjs[i].getFieldValue(RoadField.STAGE_TYPE);

                // Each stage node opens FORM_TRUCK_VISIT and passes the stage type's key on to the
                // gate form command.
                previous = attachNode(inMutableTreeProvider, stageMenuId, stageMenuText, inParent, previous, stageId, gateId, "FORM_TRUCK_VISIT", stageType.getKey());
                _gateId = gateId;
            }
        }

        return previous;
    }

    /**
     * Inserts a FUNCTIONAL_MODULE node with no command factory under the mid-gate node, after
     * inPrevious. It returns the id whether or not the provider kept the node, so callers check
     * with find.
     */
    private NavigationId attachGateNode(IMutableNavigationTreeProvider inMutableTreeProvider,
                                        String inNodeId,
                                        String inNodeText,
                                        NavigationId inPrevious) {
        NavigationId navigationId = NavigationId.getInstance(inNodeId);
        IDynamicNavigationTemplate dynaNode = new DynamicNavigationTemplate(
                                                                            navigationId, inNodeText, null, null, null,
                                                                            NavigationLevel.FUNCTIONAL_MODULE, null, null);

        inMutableTreeProvider.addNavigation(dynaNode, getMidGateNavigationId(), AnchorEnum.AFTER, inPrevious, false);
        return navigationId;
    }

    /**
     * Parent for the gate nodes and the trouble node; navigationTreeParsed returns without changes
     * if the tree lacks it.
     */
    protected abstract NavigationId getMidGateNavigationId();

    /**
     * Builds a FUNCTIONAL_SUB_MODULE node whose command factory creates the gate form command only
     * when asked, inserts it under inParent after inPrevious, and returns its id.
     */
    private NavigationId attachNode(IMutableNavigationTreeProvider inMutableTreeProvider, String inNodeId, String inNodeText, NavigationId inParent, NavigationId inPrevious, String inStageId, String inGateId, String inFormId, String inStageType) {
        NavigationId navigationId = NavigationId.getInstance(inNodeId);
        IDynamicNavigationTemplate dynaNode = null;

        ICommandFactory commandFactory = createCommandFactory(inGateId, inStageId, inFormId, inStageType, inNodeText);

        dynaNode = new DynamicNavigationTemplate(
                                                 navigationId, inNodeText, null, null, null,
                                                 NavigationLevel.FUNCTIONAL_SUB_MODULE, null, commandFactory);

        inMutableTreeProvider.addNavigation(dynaNode, inParent, AnchorEnum.AFTER, inPrevious);
        return navigationId;
    }


    /**
     * Sends a Gate crud operation to the rodGetValidGateMenuIdsForFcy service and returns the
     * DynaGateStages array held by the DynaMenus value object. It returns null after showing
     * severe response messages, or after showing a dialog when DynaMenus is absent.
     */
    @Nullable
    private ValueObject[] getValidGateMenuIdsForFcy() {


        ValueObject[] gateMenuIds = null;
        BizRequest req;
        BizResponse response;
        CrudOperation crud;
        //Get all the gate Ids for my facility...
        req = new BizRequest(getRequestContext().getUserContext());
        crud = new CrudOperation(null, 5, "Gate", null, null);
        req.addCrudOperation(crud);
        response = CrudDelegate.executeBizRequest(req, "rodGetValidGateMenuIdsForFcy");
        if (!FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.SEVERE,
                                                                RoadPropertyKeys.GATE__ERROR_OBTAINING_MENU_IDS,
                                                                FrameworkLabelPropertyKeys.LABEL_FRAME_ERROR)) {
            if (response.getValueObject("DynaMenus") == null) {
                MessageDialog.showMessageDialog(
                        new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_MENU_IDS, null, null),
                        RoadPropertyKeys.GATE__NO_MENU_IDS, RoadPropertyKeys.GATE__NO_MENU_IDS);
            } else {
                gateMenuIds = (ValueObject[])
                        response.getValueObject("DynaMenus").getFieldValue(MetafieldIdFactory.valueOf("DynaGateStages"));
            }

        }
        return gateMenuIds;
    }

    /**
     * Used to Create a Command Factory that will provide the view a instance of
     * the command.  This is done as the creation of the command can change from one
     * instance to another.
     */
    private ICommandFactory createCommandFactory(final String inGateId,
                                                 final String inStageId,
                                                 final String inFormId,
                                                 final String inStageType,
                                                 final String inNodeText) {
        final ICommandFactory commandFactory = new ICommandFactory() {
            public ICommand createCommand() {
                // The bean is looked up on each createCommand call, passing the captured form,
                // gate, stage, label and stage type followed by four nulls as bean arguments.
                final ConfigurableGateFormCommand gateCmd = (ConfigurableGateFormCommand) getRequestContext().getListableBeanFactory().getBean(
                        "gateFormCommand", new Object[]{
                        inFormId,
                        inGateId,
                        inStageId,
                        inNodeText,
                        inStageType,
                        null,
                        null,
                        null,
                        null
                });
                return gateCmd;
            }
        };
        return commandFactory;
    }


    private static final Logger LOGGER = Logger.getLogger(AbstractRoadDynamicNavigationSessionLifeCycleListener.class);

}
