// Stand-in for the host platform's transaction parameters: the user context, message collector and application parameters bound to the thread while a persistence callback runs.
package com.talbero.framework.util;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class TransactionParms {

    private static final ThreadLocal<TransactionParms> BOUND = new ThreadLocal<TransactionParms>();
    private static final AtomicLong UNIQUE_IDS = new AtomicLong();

    private UserContext _userContext;
    private MessageCollector _messageCollector;
    private boolean _scopingEnabled = true;
    private final Map<String, Object> _applicationParms = new HashMap<String, Object>();
    private final UniqueId _uniqueId = new UniqueId(UNIQUE_IDS.incrementAndGet());
    private TransactionParms _outer;

    public TransactionParms() {
    }

    public TransactionParms(UserContext inUserContext, MessageCollector inMessageCollector) {
        _userContext = inUserContext;
        _messageCollector = inMessageCollector;
    }

    /**
     * @return the parameters bound to this thread
     * @throws IllegalStateException when none are bound
     */
    public static TransactionParms getBoundParms() {
        TransactionParms parms = BOUND.get();
        if (parms == null) {
            throw new IllegalStateException("No transaction parameters are bound to this thread");
        }
        return parms;
    }

    public static boolean isBound() {
        return BOUND.get() != null;
    }

    /**
     * Binds these parameters to the thread; the ones bound before come back on {@link #unbind()}.
     */
    public void bind() {
        if (BOUND.get() != this) {
            _outer = BOUND.get();
            BOUND.set(this);
        }
    }

    /**
     * Unbinds the thread's parameters, binding again the ones they replaced, if any.
     */
    public static void unbind() {
        TransactionParms parms = BOUND.get();
        if (parms == null) {
            return;
        }
        if (parms._outer != null) {
            BOUND.set(parms._outer);
            parms._outer = null;
        } else {
            BOUND.remove();
        }
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setUserContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    /**
     * @return the collector of the messages raised in the transaction (one is made on first use)
     */
    public MessageCollector getMessageCollector() {
        if (_messageCollector == null) {
            _messageCollector = MessageCollectorFactory.createMessageCollector();
        }
        return _messageCollector;
    }

    public void setMessageCollector(MessageCollector inMessageCollector) {
        _messageCollector = inMessageCollector;
    }

    public boolean isScopingEnabled() {
        return _scopingEnabled;
    }

    public void setScopingEnabled(boolean inScopingEnabled) {
        _scopingEnabled = inScopingEnabled;
    }

    public void putApplicationParm(String inName, Object inValue) {
        _applicationParms.put(inName, inValue);
    }

    public Object getApplicationParm(String inName) {
        return _applicationParms.get(inName);
    }

    /**
     * @return an id no other transaction parameters of the process have
     */
    public UniqueId getUniqueId() {
        return _uniqueId;
    }

    /**
     * The id of one transaction.
     */
    public static final class UniqueId implements Serializable {
        private final Long _gkey;

        private UniqueId(Long inGkey) {
            _gkey = inGkey;
        }

        public Serializable toGkey() {
            return _gkey;
        }

        @Override
        public String toString() {
            return String.valueOf(_gkey);
        }
    }
}
