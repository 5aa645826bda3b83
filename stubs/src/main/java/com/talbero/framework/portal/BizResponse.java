// Stand-in for the host platform's business response: what a business bean hands back for a request (messages, value objects, a query result, CRUD results, a return value, attributes).
package com.talbero.framework.portal;

import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.DefaultMessageCollector;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A response is itself the collector of its messages: the collector {@link #getMessageCollector()}
 * gives is the one the response's message methods read and write.
 */
public class BizResponse implements MessageCollector, Serializable {

    private final MessageCollector _messageCollector;
    private final List<ValueObject> _results = new ArrayList<ValueObject>();
    private final List<CrudResult> _crudResults = new ArrayList<CrudResult>();
    private QueryResult _queryResult;
    private Serializable _returnValue;

    public BizResponse() {
        this(null);
    }

    /**
     * A response to that request: its messages are collected with the request's error overrides.
     */
    public BizResponse(BizRequest inRequest) {
        IErrorOverrides overrides = inRequest == null ? null : inRequest.getErrorOverrides();
        _messageCollector = new DefaultMessageCollector(overrides);
    }

    public MessageCollector getMessageCollector() {
        return _messageCollector;
    }

    /**
     * Adds a value object to the results.
     */
    public void setResult(ValueObject inResult) {
        if (inResult != null) {
            _results.add(inResult);
        }
    }

    /**
     * @return the value objects set as results, then the rows of the query result, in order
     */
    public List getValueObjects() {
        List<Object> valueObjects = new ArrayList<Object>(_results);
        if (_queryResult != null && _queryResult.getRetrievedResults() != null) {
            valueObjects.addAll(_queryResult.getRetrievedResults());
        }
        return valueObjects;
    }

    /**
     * @return the first value object of {@link #getValueObjects()} of that entity (e.g. "TruckVisitDetails"), or null
     */
    public ValueObject getValueObject(String inEntityClassName) {
        for (Object value : getValueObjects()) {
            if (value instanceof ValueObject) {
                String name = ((ValueObject) value).getEntityClassName();
                if (inEntityClassName == null ? name == null : inEntityClassName.equals(name)) {
                    return (ValueObject) value;
                }
            }
        }
        return null;
    }

    public QueryResult getQueryResult() {
        return _queryResult;
    }

    public void setQueryResult(QueryResult inQueryResult) {
        _queryResult = inQueryResult;
    }

    public Serializable getReturnValue() {
        return _returnValue;
    }

    public void setReturnValue(Serializable inReturnValue) {
        _returnValue = inReturnValue;
    }

    public void addCrudResult(CrudResult inCrudResult) {
        _crudResults.add(inCrudResult);
    }

    /**
     * @return the CRUD result of the operation with that key (null for the one without a key), or null
     */
    public CrudResult getCrudResult(Serializable inKey) {
        for (CrudResult result : _crudResults) {
            if (inKey == null ? result.getKey() == null : inKey.equals(result.getKey())) {
                return result;
            }
        }
        return null;
    }

    /**
     * @return the primary key of the first entity a CRUD operation of the request created, or null
     */
    public Serializable getCreatedPrimaryKey() {
        for (CrudResult result : _crudResults) {
            if (result.getNewInstanceKey() != null) {
                return result.getNewInstanceKey();
            }
        }
        return null;
    }

    /**
     * @return whether the request failed, i.e. raised a SEVERE message
     */
    public boolean hasRequestFailed() {
        return hasError();
    }

    public void appendMessage(UserMessage inMessage) {
        _messageCollector.appendMessage(inMessage);
    }

    public void appendMessage(MessageLevel inSeverity, PropertyKey inMessageKey, String inDefaultText, Object... inParms) {
        _messageCollector.appendMessage(inSeverity, inMessageKey, inDefaultText, inParms);
    }

    public void registerExceptions(Throwable inThrowable) {
        _messageCollector.registerExceptions(inThrowable);
    }

    public <T extends UserMessage> List<T> getMessages() {
        return _messageCollector.getMessages();
    }

    public List<UserMessage> getMessages(MessageLevel inSeverity) {
        return _messageCollector.getMessages(inSeverity);
    }

    public int getMessageCount() {
        return _messageCollector.getMessageCount();
    }

    public int getMessageCount(MessageLevel inSeverity) {
        return _messageCollector.getMessageCount(inSeverity);
    }

    public boolean hasError() {
        return _messageCollector.hasError();
    }

    public boolean containsMessage() {
        return _messageCollector.containsMessage();
    }

    public boolean containsMessage(PropertyKey inMessageKey) {
        return _messageCollector.containsMessage(inMessageKey);
    }

    public boolean containsMessageLevel(MessageLevel inSeverity) {
        return _messageCollector.containsMessageLevel(inSeverity);
    }

    public IErrorOverrides getErrorOverrides() {
        return _messageCollector.getErrorOverrides();
    }

    public void setAttribute(String inName, Object inValue) {
        _messageCollector.setAttribute(inName, inValue);
    }

    public Object getAttribute(String inName) {
        return _messageCollector.getAttribute(inName);
    }

    @Override
    public String toString() {
        return "BizResponse[messages=" + getMessages() + ", results=" + getValueObjects() + ", returnValue=" + _returnValue + "]";
    }
}
