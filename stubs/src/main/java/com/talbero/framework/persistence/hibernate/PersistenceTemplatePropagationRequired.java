// Stand-in for the host platform's persistence template that joins a transaction already running: with parameters bound, the callback runs in them; else as a new one.
package com.talbero.framework.persistence.hibernate;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;

public class PersistenceTemplatePropagationRequired<T> extends PersistenceTemplate<T> {

    public PersistenceTemplatePropagationRequired(UserContext inUserContext) {
        super(inUserContext);
    }

    /**
     * Inside a running transaction the callback runs in it, its messages going to that transaction's
     * collector, which is returned; an exception it throws is passed on to that transaction.
     */
    @Override
    public MessageCollector invoke(CarinaPersistenceCallback inCallback) {
        if (!TransactionParms.isBound()) {
            return super.invoke(inCallback);
        }
        inCallback.run();
        setResultFrom(inCallback);
        return TransactionParms.getBoundParms().getMessageCollector();
    }
}
