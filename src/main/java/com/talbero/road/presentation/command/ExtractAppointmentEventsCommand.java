/*
 * Submits the selected entity keys, together with an entity name, to the
 * "rodAppointmentEventExtractor" handler without showing a form. When the caller supplies no
 * entity name, it is borrowed from the parent variform command if there is one.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand;

import java.util.Map;

/**
 * A command that submits the selected entities to the appointment event extractor.
 */
public class ExtractAppointmentEventsCommand extends AbstractBaseCommand {
    @Override
    public Object execute(Map<String, Object> inAttributes) {
        // Any entityPrimaryKeys already in the caller's map is replaced by the current selection.
        inAttributes.put("entityPrimaryKeys", getSourceAsArray());
        // If there is no parent, or the parent is not a VariformUiCommand, entityname stays unset
        // and the submit goes ahead without it.
        if (inAttributes.get("entityname") == null) {
            Object parent = getAttribute("parent");
            if (parent != null) {
                if (parent instanceof VariformUiCommand) {
                    VariformUiCommand carinaInspector = (VariformUiCommand) parent;
                    inAttributes.put("entityname", carinaInspector.getAttribute("entityname"));
                }
            }
        }
        ISubmitFormCommand innerCommand = new SubmitWithoutFormCommand("rodAppointmentEventExtractor");
        innerCommand.execute(inAttributes);

        return null;
    }

}
