/*
 * Switches the presentation to a child user context scoped to a gate's yard, and back again. It
 * does so only for users logged in at complex scope level, which is checked once in the
 * constructor. A gate ID is resolved to a gkey, then the gate's facility and that facility's
 * active yard are looked up. Scope coordinates are built from the current user's first two levels
 * plus facility and yard. Created contexts are cached in a map keyed by those coordinates.
 */
package com.talbero.road.presentation;

import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.presentation.ArgoDelegate;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GateScopeChangeHandler {

  public GateScopeChangeHandler() {
    setLoggedInAtComplexLevel();
  }

  public void switchToGateUserContext(String inGateId) {

    // Both public methods return at once for users not at complex level, so callers need not check
    // the level themselves.
    if (!_loggedInAtComplexLevel) {
      LOGGER.info("User not logged in at complex level to switch context.");
      return;
    }

    // A null gate ID leaves _gateGkey unchanged, so the gate from the previous switch is used
    // again.
    if (inGateId != null) {
      _gateGkey = FrameworkPresentationUtils.getEntityPrimaryKey("Gate", inGateId, RoadField.GATE_ID);
      if (_gateGkey == null) {
        LOGGER.error("Gate not available to switch the context.");
        return;
      }
    }

    // Coordinates are rebuilt on every call, with a facility and a yard lookup, before the cache
    // is consulted.
    UserContext userContext = _scopeUserContextMap.get(getScopeCoordinatesForGate());

    if (userContext == null) {
      userContext = createGateUserContext();
    }

    PresentationContextUtils.switchToChildContext(userContext);
    // Status bar user info becomes the context's business coordinates, a slash, and the user ID.
    ControllerHelper.getStatusBarController().setUserInfo(
        userContext.getScopeCoordinate().getBusinessCoords() +
            '/' + userContext.getUserId());
  }

  public void switchToOriginalContext() {
    if (!_loggedInAtComplexLevel) {
      return;
    }
    // The original context must be restored first, because the request context read next is the
    // one whose user is then shown.
    PresentationContextUtils.resetToOriginalContext();
    RequestContext origRequestContext = PresentationContextUtils.getRequestContext();
    UserContext origUC = origRequestContext.getUserContext();
    ControllerHelper.getStatusBarController().setUserInfo(
        origUC.getScopeCoordinate().getBusinessCoords() +
            '/' + origUC.getUserId());
  }

  private void setLoggedInAtComplexLevel() {
    UserContext uc = FrameworkPresentationUtils.getUserContext();
    // Wraps the most specific scope level in a Long to compare it with COMPLEX's level; any other
    // level disables switching.
    Long scopeLevel = new Long(uc.getScopeCoordinate().getMostSpecificScopeLevel());
    _loggedInAtComplexLevel = ScopeEnum.COMPLEX.getScopeLevel().equals(scopeLevel);
    LOGGER.debug(uc.getUserId() + ": Logged in at Complex Level - " + _loggedInAtComplexLevel);
  }

  private UserContext createGateUserContext() {
    ScopeCoordinates yardSC = getScopeCoordinatesForGate();
    ArgoUserContext currentUC = (ArgoUserContext)FrameworkPresentationUtils.getUserContext();
    ArgoUserContextProvider contextProvider =
        (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");

    UserContext gateYardUserContext = contextProvider.createUserContext(
        currentUC.getUserGkey(), currentUC.getUserId(), yardSC);

    // The new context inherits the broadest allowed scope, the console gkey and the console-window
    // flag, so console state carries over into the gate scope.
    gateYardUserContext.setBroadestAllowedScope(currentUC.getBroadestAllowedScope());
    ((ArgoUserContext)gateYardUserContext).setConsoleGkey(currentUC.getConsoleGkey());
    ((ArgoUserContext)gateYardUserContext).setConsoleWindowShown(currentUC.isConsoleWindowShown());
    String[] gateScopeIds = ArgoDelegate.getScopePathByScopeCoordinates(gateYardUserContext);
    yardSC.setBusinessCoords(gateScopeIds);
    _scopeUserContextMap.put(yardSC, gateYardUserContext);

    return gateYardUserContext;
  }

  private ScopeCoordinates getScopeCoordinatesForGate() {
    Serializable facilityGkey = getGateFacility();
    Serializable yardGkey = getFacilityYard(facilityGkey);

    ArgoUserContext currentUC = (ArgoUserContext)FrameworkPresentationUtils.getUserContext();
    ScopeCoordinates currentUserScope = currentUC.getScopeCoordinate();
    // Example layout: [current level 1, current level 2, facility gkey, yard gkey]; any deeper
    // levels of the current user are replaced.
    ScopeCoordinates yardSC = new ScopeCoordinates(new Serializable[] {
        currentUserScope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_1.intValue())
        , currentUserScope.getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_2.intValue())
        , facilityGkey, yardGkey
    });
    return yardSC;
  }

  private Serializable getFacilityYard(Serializable inFacilityGkey) {
    IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
    UserContext uc = FrameworkPresentationUtils.getUserContext();
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();

    return argoBizFacade.getActiveYardForFacility(uc, mc, inFacilityGkey);
  }

  private Serializable getGateFacility() {
    MetafieldIdList fields = new MetafieldIdList(new MetafieldId[] {
        RoadField.GATE_FACILITY
    });
    ValueObject fieldVao =
        FrameworkPresentationUtils.getEntityFieldValues("Gate", _gateGkey, fields, false);

    // Reads the facility as a Long from a one-field fetch of the gate entity keyed by _gateGkey.
    return fieldVao.getFieldLong(RoadField.GATE_FACILITY);
  }

  private boolean _loggedInAtComplexLevel = false;
  private Serializable _gateGkey;
  private Map<ScopeCoordinates, UserContext> _scopeUserContextMap = new HashMap<ScopeCoordinates, UserContext>();
  private static final Logger LOGGER = Logger.getLogger(GateScopeChangeHandler.class);
}
