// Stand-in for the host platform's privilege manager (bean "loaderBasedPrivilegeManager"): starts the privilege loaders of its context and keeps the privileges they add; the launcher's one user holds every privilege.
package com.talbero.security.business.privilege;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.security.authorization.IMutablePrivilege;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.business.privilege.loader.AbstractPrivilegeLoader;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class LoaderBasedPrivilegeManager implements IPrivilegeManagerMutator, ApplicationListener<ContextRefreshedEvent> {

    /** The process's privileges, as the loaders keep theirs: a loader adds a privilege once, though the launcher builds the context anew. */
    private static final Map<String, IPrivilege> _privileges = new HashMap<String, IPrivilege>();

    @Override
    public synchronized void addPrivilege(IMutablePrivilege inPrivilege) {
        if (inPrivilege != null && inPrivilege.getPrivilegeId() != null) {
            _privileges.put(inPrivilege.getPrivilegeId().getKey(), inPrivilege);
        }
    }

    /**
     * The context is built: each privilege loader of it (such as the module's roadGateRejectTaskPrivilegeLoader) adds its privileges here.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent inEvent) {
        for (AbstractPrivilegeLoader loader : inEvent.getApplicationContext().getBeansOfType(AbstractPrivilegeLoader.class).values()) {
            loader.loadPrivileges(this);
        }
    }

    /**
     * @return the privilege added under that id, else the host's own privilege of that name (a constant of ArgoPrivs);
     * null for no id or a privilege no one defines (e.g. the override of a task that is not overridable)
     */
    @Override
    public synchronized IPrivilege findPrivilege(IPrivilegeId inPrivilegeId) {
        if (inPrivilegeId == null || inPrivilegeId.getKey() == null) {
            return null;
        }
        IPrivilege privilege = _privileges.get(inPrivilegeId.getKey());
        try {
            return privilege != null ? privilege : (IPrivilege) ArgoPrivs.class.getField(inPrivilegeId.getKey()).get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
