// Stand-in for the host platform's com.talbero.framework.presentation.command.BaseCommandEntityCommandWrapper: lets an entity command stand where a base command is expected.
package com.talbero.framework.presentation.command;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseCommandEntityCommandWrapper implements IBaseCommand {

    private final IEntityCommand _command;
    private Map<String, Object> _attributes = new HashMap<String, Object>();
    private String _userAction;

    public BaseCommandEntityCommandWrapper(IEntityCommand inCommand) {
        _command = inCommand;
    }

    public void execute() {
        _command.execute();
    }

    public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
        _command.execute(inEntityName, inPrimaryKeys);
    }

    /** Runs the wrapped command on the entity and keys given as the arguments "entityName" and "primaryKeys". */
    public Object execute(Map<String, Object> inArguments) {
        _command.execute((String) inArguments.get("entityName"), (Serializable[]) inArguments.get("primaryKeys"));
        return null;
    }

    public Object getAttribute(String inName) { return _attributes.get(inName); }

    public Map<String, Object> getAttributes() { return _attributes; }

    public String getUserAction() { return _userAction; }

    public void setAttribute(String inName, Object inValue) { _attributes.put(inName, inValue); }

    public void setAttributes(Map<String, Object> inAttributes) { _attributes = inAttributes; }

    public void setDestination(DestinationEnum inDestination) {}

    public void setIconId(String inIconId) {}

    public void setLabel(String inLabel) {}

    public void setUserAction(String inUserAction) { _userAction = inUserAction; }
}
