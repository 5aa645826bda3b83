// Stand-in for the host platform's privilege manager (bean "loaderBasedPrivilegeManager"): keeps the privileges the loaders add; the launcher's one user holds every privilege.
package com.talbero.security.business.privilege;

import com.talbero.security.authorization.IMutablePrivilege;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.security.authorization.privilege.IPrivilegeId;

import java.util.HashMap;
import java.util.Map;

public class LoaderBasedPrivilegeManager implements IPrivilegeManagerMutator {

    private final Map<String, IPrivilege> _privileges = new HashMap<String, IPrivilege>();

    @Override
    public synchronized void addPrivilege(IMutablePrivilege inPrivilege) {
        if (inPrivilege != null && inPrivilege.getPrivilegeId() != null) {
            _privileges.put(inPrivilege.getPrivilegeId().getKey(), inPrivilege);
        }
    }

    /**
     * @return the privilege added under that id, else the named privilege (PrivilegeFactory); null for no id
     */
    @Override
    public synchronized IPrivilege findPrivilege(IPrivilegeId inPrivilegeId) {
        if (inPrivilegeId == null || inPrivilegeId.getKey() == null) {
            return null;
        }
        IPrivilege privilege = _privileges.get(inPrivilegeId.getKey());
        return privilege != null ? privilege : PrivilegeFactory.valueOf(inPrivilegeId.getKey());
    }
}
