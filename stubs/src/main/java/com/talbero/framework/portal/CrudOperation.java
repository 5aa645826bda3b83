// Stand-in for the host platform's CRUD operation: one create, update or delete of entities of a named class, with the field changes to apply.
package com.talbero.framework.portal;

import java.io.Serializable;

/**
 * The action is a code: 1 create, 2 update, 3 delete; other codes name no generic operation and are
 * read by the handler of the request only.
 */
public class CrudOperation implements Serializable {

    public static final int CREATE = 1;
    static final int UPDATE = 2;
    static final int DELETE = 3;

    private Serializable _key;
    private int _action;
    private String _className;
    private FieldChanges _fieldChanges;
    private Object[] _primaryKeys;

    public CrudOperation() {
    }

    /**
     * @param inKey         the key the result of this operation is reported under (the client's own), or null
     * @param inAction      the action code
     * @param inClassName   the entity name, e.g. "GateAppointment"
     * @param inFieldChanges the changes to apply
     * @param inPrimaryKeys the primary keys of the entities to update or delete
     */
    public CrudOperation(Serializable inKey, int inAction, String inClassName, FieldChanges inFieldChanges,
                         Object[] inPrimaryKeys) {
        _key = inKey;
        _action = inAction;
        _className = inClassName;
        _fieldChanges = inFieldChanges;
        _primaryKeys = inPrimaryKeys;
    }

    public Serializable getKey() {
        return _key;
    }

    public void setKey(Serializable inKey) {
        _key = inKey;
    }

    int getAction() {
        return _action;
    }

    public String getClassName() {
        return _className;
    }

    public FieldChanges getFieldChanges() {
        return _fieldChanges;
    }

    public void setFieldChanges(FieldChanges inFieldChanges) {
        _fieldChanges = inFieldChanges;
    }

    public Object[] getPrimaryKeys() {
        return _primaryKeys;
    }

    public void setPrimaryKeys(Object[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys;
    }

    @Override
    public String toString() {
        return "CrudOperation[" + _action + " " + _className + " " + _fieldChanges + "]";
    }
}
