/*
 * Supplies a default method that opens a given gate stage for a gate. It asks the road biz facade
 * for the menu text of that stage and finds the navigation node with that id. If the node's
 * command is a ConfigurableGateFormCommand, it creates a gate form command from the bean factory
 * for the truck visit form, gate id, stage and node text, along with the optional truck visit
 * details and lane keys, and runs it.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.navigation.NavigationUtils;
import com.talbero.framework.ulc.server.application.navigation.INavigation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.portal.IRoadBizFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * provides default implementation for multi-facility aware stage commands that need to open a specific stage.
 */
public interface IMultiFacilityGateLaneHelper {


    default void openGateStage(@NotNull Long inGateGkey, @NotNull String inStageId,
                               @Nullable Long inTvdtlsGkey, @Nullable Long inGateLaneGkey) {


        // The facade is looked up from the portal application context by the bean name
        // "roadBizFacade" on every call.
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        UserContext uc = FrameworkPresentationUtils.getUserContext();
        // Messages the facade adds to mc are neither checked nor shown here.
        String menuId = roadBizFacade.getMenuTextForGateStage(uc, mc, inGateGkey, inStageId);

        NavigationId navigationId = NavigationId.getInstance(menuId);
        INavigation node = NavigationUtils.getNode(navigationId);
        // If no node matches the menu id, or its command is of another type, the method returns
        // without opening anything or telling the user.
        if (node != null && node.getCommand() instanceof ConfigurableGateFormCommand) {

            String gateId = (String) FrameworkPresentationUtils.getEntityFieldValue("Gate", inGateGkey, RoadField.GATE_ID);

            // A new command is built from the bean factory with these positional arguments; the
            // node's own command is used only for the type check.
            ConfigurableGateFormCommand gateCmd = (ConfigurableGateFormCommand) PresentationContextUtils.getRequestContext()
                    .getListableBeanFactory()
                    .getBean("gateFormCommand", "FORM_TRUCK_VISIT", gateId, inStageId,
                    node.getText(), null, null, inTvdtlsGkey, inGateLaneGkey, null);

            gateCmd.execute();
        }

    }
}
