// Stand-in for the host platform's persistence callback: the work a persistence template runs in one transaction, with a result it may hand back.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;

public abstract class CarinaPersistenceCallback {

    private UserContext _userContext;
    private Object _result;
    private boolean _hasResult;

    protected CarinaPersistenceCallback() {
    }

    /**
     * @param inUserContext the user context to run under when the template is given none
     */
    protected CarinaPersistenceCallback(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /**
     * The work; it runs with the template's transaction parameters bound to the thread.
     */
    protected abstract void doInTransaction();

    protected HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }

    /**
     * Hands a value back to the template that runs this callback.
     */
    protected void setResult(Object inResult) {
        _result = inResult;
        _hasResult = true;
    }

    Object getResult() {
        return _result;
    }

    boolean hasResult() {
        return _hasResult;
    }

    UserContext getCallbackUserContext() {
        return _userContext;
    }

    void run() {
        _result = null;
        _hasResult = false;
        doInTransaction();
    }
}
