// Stand-in for the host platform's persistence template for callers outside any session: each invoke runs the callback in a transaction of its own.
package com.talbero.argo.persistence;

import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;

/**
 * Runs like {@link PersistenceTemplate}: every invoke binds new transaction parameters, so the steps of a
 * request run in separate transactions, each seeing what the ones before it stored.
 */
public class PersistenceTemplateSessionProhibited<T> extends PersistenceTemplate<T> {

    public PersistenceTemplateSessionProhibited(UserContext inUserContext) {
        super(inUserContext);
    }
}
