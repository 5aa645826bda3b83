/*
 * Supplies access privileges for gate screen nodes. getPrivileges answers only for SecurableNode
 * objects whose name starts with the gate stage prefix or "Gate.". It looks up the privilege whose
 * id is the node name and throws if none is registered. secureObject declines every definition.
 */
package com.talbero.road.business.security;

import com.talbero.framework.ulc.server.security.SecurableNode;
import com.talbero.framework.util.BizFailure;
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

        // Reads as (neither prefix) OR (not a SecurableNode); for example a SecurableNode named
        // "Gate.X" passes, while a SecurableNode named "Other.X" returns null.
        if (!inSecurableObject.getName().startsWith(GateDynamicPrivilegeManager.GATE_STAGE_PREFIX)
                && !inSecurableObject.getName().startsWith("Gate.") || !(inSecurableObject instanceof SecurableNode)) {
            return null;
        }

        List<IPrivilege> privs = new ArrayList<IPrivilege>();
        // The node name itself is the privilege id, so node "Gate.X" needs a privilege with id
        // "Gate.X".
        IPrivilegeId privId = PrivilegeIdFactory.valueOf(inSecurableObject.getName());
        IPrivilege privilege = getPrivilegeManager().findPrivilege(privId);
        if (privilege == null) {
            // A missing privilege is a programming failure; the message names
            // GateDynamicPrivilegeManager as the one expected to have added it.
            throw BizFailure.createProgrammingFailure("GateDynamicPrivilegeManager failed to add a privilege for " + inSecurableObject.getName());
        } else {
            privs.add(privilege);
        }

        // A matching privilege was found, so the definition holds it.
        return new ConfigAttributeDefinition(privs);
    }

    @Override
    public boolean secureObject(ISecuredObjectDef inSecuredObject) {
        // Always returns false, for every definition passed in.
        return false;
    }
}
