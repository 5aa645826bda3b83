/*
 * Decides which privilege guards a gate-related UI node when Spring Security checks access.
 * getPrivileges only handles SecurableNode objects whose name starts with the gate stage prefix or
 * "Gate.". For those, it looks up a privilege whose id equals the node name through the inherited
 * privilege manager, so each such node needs a privilege registered under the same name.
 */
package com.talbero.road.portal.security;

import com.talbero.framework.ulc.server.security.SecurableNode;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.business.security.GateDynamicPrivilegeManager;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.authorization.privilege.PrivilegeIdFactory;
import com.talbero.security.authorization.securable.AbstractSecuredObjectManager;
import com.talbero.security.authorization.securable.ISecurableObject;
import com.talbero.security.authorization.securable.loader.ISecuredObjectDef;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.ConfigAttributeDefinition;

public class GateSecuredNodeManager extends AbstractSecuredObjectManager {

	@Override
	public ConfigAttributeDefinition getPrivileges(ISecurableObject inSecurableObject) {

		// Any other object, or a SecurableNode with another name prefix, gets null, so this
		// manager supplies no privileges for it.
		if (!(inSecurableObject.getName().startsWith(GateDynamicPrivilegeManager.GATE_STAGE_PREFIX) || inSecurableObject.getName().startsWith("Gate.")) || !(inSecurableObject instanceof SecurableNode)) {
			return null;
		}

		List<IPrivilege> privs = new ArrayList<IPrivilege>();

		IPrivilegeId privId = PrivilegeIdFactory.valueOf(inSecurableObject.getName());
		IPrivilege privilege = getPrivilegeManager().findPrivilege(privId);
		// A matching node with no registered privilege is a programming failure, not a denial. For
		// example, a node "Gate.X" with no privilege id "Gate.X" throws here.
		if (privilege == null) {
			throw BizFailure.createProgrammingFailure("GateDynamicPrivilegeManager failed to add a privilege for " + inSecurableObject.getName());
		} else {
			privs.add(privilege);
		}
		return new ConfigAttributeDefinition(privs);
	}

	@Override
	public boolean secureObject(ISecuredObjectDef inSecuredObject) {
		// Returns false for every definition, so this manager never secures object definitions
		// itself.
		return false;
	}
}
