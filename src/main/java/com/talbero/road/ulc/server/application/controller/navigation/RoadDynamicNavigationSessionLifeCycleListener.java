/*
 * Plugs road-specific navigation ids into the inherited dynamic navigation session life cycle. The
 * base class asks for two ids through the overridden getters, and each getter returns a fixed
 * constant.
 */
package com.talbero.road.ulc.server.application.controller.navigation;

import com.talbero.argo.ulc.server.application.navigation.ArgoNavigationNodes;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.road.presentation.navigation.AbstractRoadDynamicNavigationSessionLifeCycleListener;
import com.talbero.road.ulc.server.application.navigation.RoadNavigationNodes;

import org.apache.log4j.Logger;

/**
 * Supplies the road navigation ids used by the dynamic navigation session life cycle.
 */
public final class RoadDynamicNavigationSessionLifeCycleListener
        extends AbstractRoadDynamicNavigationSessionLifeCycleListener {
    @Override
    protected NavigationId getRoadInspectionsNavigationId() {
        return RoadNavigationNodes.RoadInspections;
    }

    @Override
    protected NavigationId getMidGateNavigationId() {
        // The mid-gate id comes from the shared Argo node set, while the inspections id comes from
        // the road node set.
        return ArgoNavigationNodes.MID_GATE;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadDynamicNavigationSessionLifeCycleListener.class);
}
