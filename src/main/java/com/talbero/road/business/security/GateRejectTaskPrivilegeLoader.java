package com.talbero.road.business.security;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.security.authorization.IMutablePrivilege;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.security.authorization.privilege.IPrivilegeId;
import com.talbero.security.authorization.securable.ISecuredObjectManager;
import com.talbero.security.authorization.securable.loader.SecuredActionElement;
import com.talbero.security.business.privilege.IPrivilegeManagerMutator;
import com.talbero.security.business.privilege.loader.AbstractPrivilegeLoader;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.license.feature.IFeatureId;
import com.talbero.security.portal.SecurityBeanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Defines dynamic privileges from Gate Tasks Master configuration
 */

public class GateRejectTaskPrivilegeLoader extends AbstractPrivilegeLoader {

    public static final String BEAN_ID = "roadGateRejectTaskPrivilegeLoader";

    /**
     * Calls the refresh method which fetches all tasks from configuration and adds them as privileges
     * @param inManager Uses this privilege manager
     */
    @Override
    public void loadPrivileges(IPrivilegeManagerMutator inManager) {
        // The manager is kept because later refreshes, started from findPrivilege, add privileges
        // to it.
        _privilegeManager = inManager;
        refresh();
    }

    /**
     * refresh method calls refreshMap method within a transaction
     */
    private void refresh() {
        // With no current session, the load runs in its own transaction under the system user
        // context. Otherwise it joins the caller's session.
        if (HibernateApi.getInstance().getCurrentSession() == null) {
            PersistenceTemplatePropagationRequired cb = new PersistenceTemplatePropagationRequired(
                    UserContextUtils.getSystemUserContext());
            MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    refreshMap();
                }
            });
            if (messageCollector.containsMessageLevel(MessageLevel.SEVERE)) {
                // Any SEVERE message aborts the load instead of leaving the map partly filled
                // without notice.
                throw BizFailure.createProgrammingFailure("Dynamic privilege load failed: " + messageCollector);
            }
        } else {
            refreshMap();
        }
    }

    /**
     * Parses gate tasks master configuration, gets the present overridable privileges and checks if any privileges
     * are already registered in MAP. If not registered before, it creates a new privilege.
     */
    private void refreshMap() {
        // Only tasks not yet in the map are created, so a repeated refresh adds only newly
        // configured tasks. Privileges for tasks later removed from the configuration stay in the
        // map.
        Set<String> taskIdSet = GateTasksMasterConfiguration.getOverridableTasks();
        for (String taskId : taskIdSet) {
            String privName = getPrivilegeName(taskId);
            if (!isRegistered(privName)) {
                createOverridableTaskPrivileges(privName, taskId);
            }
        }
    }

    /**
     *
     * @param inPrivName Privilege name constructed from the task id
     * @param inTaskId task id.
     */
    private void createOverridableTaskPrivileges(String inPrivName, String inTaskId) {
        List<IFeatureId> featureIdList = new ArrayList<IFeatureId>();

        // The feature list stays empty, so the privilege is tied to no license feature.
        IMutablePrivilege priv = PrivilegeFactory.createPrivilege(inPrivName, "road", "2.1.J", featureIdList);
        final PropertyKey nameKey = PropertyKeyFactory.valueOf(RoadPropertyKeys.GATE_OVERRIDE_NAME_KEY, inTaskId);
        final PropertyKey descKey = PropertyKeyFactory.valueOf(RoadPropertyKeys.GATE_OVERRIDE_DESCRIPTION_KEY, inTaskId);
        priv.setNameKey(nameKey);
        priv.setDescriptionKey(descKey);
        priv.setDebugHistory("dynamic:" + this.getClass() + "override");

        // The privilege is added to the manager and secured before it is recorded in the map. If
        // either step throws, the task is not recorded and the next refresh tries it again.
        _privilegeManager.addPrivilege(priv);
        SecuredActionElement securableObject = new SecuredActionElement(priv, inPrivName, null);

        ISecuredObjectManager securedMananger = SecurityBeanUtils.getSecuredObjectManager();
        securedMananger.secureObject(securableObject);
        // isRegistered looks up the name built by getPrivilegeName. This key has to equal that
        // name, or the task is created again on every refresh.
        PRIVILEGE_MAP.put(priv.getAttribute(), priv);


    }

    /**
     * Checks given privilege is already registered in MAP
     * @param inPrivName Name of the privilege
     * @return true/false
     */
    private static boolean isRegistered(String inPrivName) {
        IPrivilege existingPriv = PRIVILEGE_MAP.get(inPrivName);
        return (existingPriv != null);
    }

    /**
     * Constructs privilege name from taskId
     * @param inTaskId Tasks id is task name in the tasks master.
     * @return Combined privilege name.
     */
    private static String getPrivilegeName(String inTaskId) {
        // For example, task id "X" gives "TASK_X_OVERRIDE".
        return TASK +TASK_NAME_SEPARATOR + inTaskId + TASK_NAME_SEPARATOR + OVERRIDE;
    }


    @Override
    public final IPrivilege findPrivilege(IPrivilegeId inPrivilegeId) {
        // A supported key that is missing triggers one refresh before the lookup. Unsupported keys
        // are only looked up. The result can still be null.
        if (supports(inPrivilegeId)) {
            if (!PRIVILEGE_MAP.containsKey(inPrivilegeId.getKey())) {
                this.refresh();
            }
        }

        return PRIVILEGE_MAP.get(inPrivilegeId.getKey());
    }


    protected boolean supports(IPrivilegeId inPrivilegeId) {
        String priv = inPrivilegeId.getKey();
        return priv.startsWith(REJECT_PREFIX)
                || (priv.startsWith(TASK + TASK_NAME_SEPARATOR) && priv.endsWith(TASK_NAME_SEPARATOR + OVERRIDE));
    }

    /**
     * Check user can override errors if he has at least one privilege set of overridable tasks.
     * @param inUserContext usercontext
     * @return true if authorized to do so, else false
     */
    public boolean isUserAllowedToOverrideRejectErrors(UserContext inUserContext) {

        // One allowed override privilege is enough. With an empty map the answer is false.
        for (IPrivilege privilege : PRIVILEGE_MAP.values()) {
            boolean isAllowed = privilege.isAllowed(inUserContext);
            if (isAllowed) {
                return true;
            }
        }

        return false;
    }

    /**
     * Map with privilege name(key) and privileges(value)
     */
    private static final Map<String, IPrivilege> PRIVILEGE_MAP = Collections.synchronizedMap(new HashMap<String, IPrivilege>());

    private IPrivilegeManagerMutator _privilegeManager;

    private static String TASK_NAME_SEPARATOR = "_";
    public static final String REJECT_PREFIX = "Reject";
    public static final String TASK = "TASK";
    public static final String OVERRIDE = "OVERRIDE";
    public static final IFeatureId GATE = FeatureIdFactory.valueOf("GATE");


}
