/*
 * A dialog command that opens a variform for adding a gate stage record under a master record. The
 * constructors store the label, user action, icon and the master reference field id and value as
 * attributes, and take the entity name from the form's definition. execute opens a fresh
 * VariformUiCommand for that form and entity, carrying the same attributes and no selected keys.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.view.FrameworkIcons;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GateStageVariformUiCommand extends VariformUiCommand {
    /**
     * Stays null when the form has no entity id, and is then passed as null to the inner command.
     */
    private String _entityName;

    public GateStageVariformUiCommand(@NotNull String inVariformId, String inLabel, String inUserActionName, Object inMasterRefFieldId, Object inMasterRefFieldValue) {

        super(inVariformId);
        // In the PropertyKey constructors the label is the translated text, while the user action
        // name is the untranslated key.
        super.setLabel(inLabel);
        super.setDestination(DestinationEnum.DIALOG);
        super.setUserAction(inUserActionName);
        super.setIcon(FrameworkIcons.ADD_NEW_LNF_16x16_NORMAL);
        setAttribute("masterRefFieldId", inMasterRefFieldId);
        setAttribute("masterRefFieldValue", inMasterRefFieldValue);
        setAttribute("userAction", inUserActionName);

        // The form definition is looked up once, at construction; execute reuses the entity name
        // found here.
        Form form = FrameworkPresentationUtils.findForm(inVariformId);
        if (form.getEntityId() != null) {
            this._entityName = form.getEntityId().getEntityName();
        }

    }

    public GateStageVariformUiCommand(@NotNull String inVariformId, PropertyKey inLabel, Object inMasterRefFieldId, Object inMasterRefFieldValue) {
        // The single PropertyKey supplies two values: its translation becomes the label and its
        // key becomes the user action name.
        this(inVariformId, FrameworkPresentationUtils.getTranslation(inLabel), inLabel.getKey(), inMasterRefFieldId, inMasterRefFieldValue);
    }


    public GateStageVariformUiCommand(@NotNull String inVariformId, PropertyKey inLabel, Object inMasterRefFieldValue) {
        // When no master reference field is given, STAGE_GATE_CONFIG is used.
        this(inVariformId, inLabel, RoadField.STAGE_GATE_CONFIG.getFieldId(), inMasterRefFieldValue);
    }

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        // inArguments is ignored; everything the inner command needs comes from this command's
        // attributes.
        VariformUiCommand command = new VariformUiCommand(getVariformId());
        command.setAttributes(getAttributes());
        // An empty key array passes no existing record to the inner command.
        command.execute(this._entityName, new Serializable[0]);
        return null;
    }

    public String getEntityName() {
        return _entityName;
    }
}
