// Stand-in for the host platform's persistence template: runs a callback at once with transaction parameters (user context, message collector) bound to the thread.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

/**
 * Each {@link #invoke} binds new transaction parameters with the template's user context (or the
 * callback's, when the template has none) and a new message collector, runs the callback, registers an
 * exception it throws in that collector, unbinds the parameters and returns the collector. Changes are
 * made to the stored objects directly, so nothing is rolled back.
 */
public class PersistenceTemplate<T> {

    private final UserContext _userContext;
    private T _result;
    private boolean _hasResult;
    private boolean _rollbackOnSevereErrors = true;

    public PersistenceTemplate(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /**
     * @return the messages the callback raised, and the exception it threw, if any
     */
    public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
        UserContext userContext = _userContext != null ? _userContext : inCallback.getCallbackUserContext();
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        TransactionParms parms = new TransactionParms(userContext, mc);
        parms.bind();
        try {
            inCallback.run();
        } catch (RuntimeException e) {
            mc.registerExceptions(e);
        } finally {
            TransactionParms.unbind();
        }
        setResultFrom(inCallback);
        return parms.getMessageCollector();
    }

    @SuppressWarnings("unchecked")
    void setResultFrom(CarinaPersistenceCallback inCallback) {
        _hasResult = inCallback.hasResult();
        _result = (T) inCallback.getResult();
    }

    /**
     * @return the value the last callback run handed back, or null
     */
    public T getResult() {
        return _result;
    }

    public boolean hasResult() {
        return _hasResult;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    /**
     * Whether severe messages undo the callback's work. The in-memory store keeps no transaction, so
     * nothing is undone either way; the setting is kept for callers that read it.
     */
    public void setRollbackOnSevereErrors(boolean inRollbackOnSevereErrors) {
        _rollbackOnSevereErrors = inRollbackOnSevereErrors;
    }

    public boolean isRollbackOnSevereErrors() {
        return _rollbackOnSevereErrors;
    }
}
