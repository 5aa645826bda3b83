// Stand-in for the host platform's persistence template: runs a callback at once with transaction parameters (user context, message collector) bound to the thread.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.BizFailure;

import java.util.concurrent.Callable;

/**
 * Each {@link #invoke} binds new transaction parameters with the template's user context (or the
 * callback's, when the template has none) and a new message collector, runs the callback, registers an
 * exception it throws in that collector, unbinds the parameters and returns the collector. The callback runs in a
 * transaction of the store of its own: when it throws, or (unless setRollbackOnSevereErrors(false)) its collector
 * holds a SEVERE message, what it stored, deleted and changed is undone.
 */
public class PersistenceTemplate<T> {

    private final UserContext _userContext;
    private T _result;
    private boolean _hasResult;
    private boolean _rollbackOnSevereErrors = true;
    private MessageCollector _lastMessages;
    private boolean _throwIfError;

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
        com.talbero.framework.persistence.HibernateApi api = com.talbero.framework.persistence.HibernateApi.getInstance();
        Object transaction = api.beginTransaction();
        boolean failed = true;
        try {
            inCallback.run();
            failed = false;
        } catch (RuntimeException e) {
            mc.registerExceptions(e);
        } finally {
            TransactionParms.unbind();
            // the transaction fails, or ends with a severe message while those roll back: its work is undone
            if (failed || _rollbackOnSevereErrors && mc.hasError()) {
                api.rollback(transaction);
            } else {
                api.commit(transaction);
            }
        }
        setResultFrom(inCallback);
        _lastMessages = parms.getMessageCollector();
        if (_throwIfError) {
            throwIfErrorIn(_lastMessages);
        }
        return _lastMessages;
    }

    /**
     * Work that may throw a checked exception (a BizViolation, say); it is rethrown wrapped in a BizFailure.
     */
    public interface ThrowingRunnable extends Runnable {

        void runThrowing() throws Exception;

        @Override
        default void run() {
            try {
                runThrowing();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw BizFailure.wrap(e);
            }
        }
    }

    /**
     * Runs the work as one callback ({@link #invoke}).
     * @return this template, to chain further calls on
     */
    public PersistenceTemplate<T> invokeRunnable(final ThrowingRunnable inWork) {
        return invokeRunnable((Runnable) inWork);
    }

    /**
     * Runs the work as one callback ({@link #invoke}).
     * @return this template, to chain further calls on
     */
    public PersistenceTemplate<T> invokeRunnable(final Runnable inWork) {
        invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                inWork.run();
            }
        });
        return this;
    }

    /**
     * Runs the work as one callback ({@link #invoke}); what it returns is the template's result.
     * @return this template, to chain further calls on
     */
    public PersistenceTemplate<T> invokeCallable(final Callable<?> inWork) {
        invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    setResult(inWork.call());
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw BizFailure.wrap(e);
                }
            }
        });
        return this;
    }

    /**
     * From now on an error raised by a run of this template is thrown as a BizFailure; an error of the
     * last run, if any, is thrown at once.
     * @return this template, to chain further calls on
     */
    public PersistenceTemplate<T> throwIfError() {
        _throwIfError = true;
        throwIfErrorIn(_lastMessages);
        return this;
    }

    private static void throwIfErrorIn(MessageCollector inMessages) {
        if (inMessages == null || !inMessages.hasError()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (UserMessage message : inMessages.getMessages(MessageLevel.SEVERE)) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(message.getMessageKey()).append(java.util.Arrays.toString(message.getParms()));
        }
        throw BizFailure.create(text.toString());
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
     * Whether severe messages undo the callback's work (true unless set otherwise).
     */
    public void setRollbackOnSevereErrors(boolean inRollbackOnSevereErrors) {
        _rollbackOnSevereErrors = inRollbackOnSevereErrors;
    }

    public boolean isRollbackOnSevereErrors() {
        return _rollbackOnSevereErrors;
    }
}
