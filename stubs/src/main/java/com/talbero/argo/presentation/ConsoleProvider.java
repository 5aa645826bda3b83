// Stand-in for the host platform's com.talbero.argo.presentation.ConsoleProvider: a plain shell holding only the members the module calls.
package com.talbero.argo.presentation;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractBaseCommand;

import java.util.List;

public class ConsoleProvider {

    public static java.lang.Long getConsole(com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand a0, java.io.Serializable[] a1) { return getConsole((java.lang.Object) a0, a1); }

    /**
     * The console the user works at. With none on the user context the user picks one of the stored consoles (here,
     * with no one to ask, the first stored); the pick goes on the user context (as its gkey in text) and the command that
     * needed it is run again on its selection.
     *
     * @return the console's gkey, or null when no console is stored
     */
    public static java.lang.Long getConsole(java.lang.Object inCommand, java.io.Serializable[] inKeys) {
        ArgoUserContext userContext = (ArgoUserContext) FrameworkPresentationUtils.getUserContext();
        if (userContext.getConsoleGkey() != null) {
            return Long.valueOf(userContext.getConsoleGkey().toString());
        }
        List<Object> consoles = HibernateApi.getInstance().findEntitiesByName("Console");
        if (consoles.isEmpty()) {
            return null;
        }
        Long consoleGkey = Long.valueOf(((Entity) consoles.get(0)).getPrimaryKey().toString());
        userContext.setConsoleGkey(consoleGkey.toString());
        if (inCommand instanceof AbstractBaseCommand) {
            ((AbstractBaseCommand) inCommand).execute();
        } else if (inCommand instanceof com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand && inKeys != null) {
            // a ULC table's action: run again on the rows it was given
            ((com.talbero.framework.ulc.server.application.controller.AbstractEntityCommand) inCommand).execute(null, inKeys);
        }
        return consoleGkey;
    }

    public static java.lang.Long getConsole(java.lang.Object a0, java.lang.Object a1) { return getConsole(a0, (java.io.Serializable[]) null); }
}
