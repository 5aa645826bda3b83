/*
 * Asks the user to confirm a cancel with a yes/no dialog, reusing the delete prompt and delete
 * label. A YES answer runs the "invCancelEvent" submit command with the source keys added to the
 * attributes map passed to execute. Any other answer shows a nothing-deleted status message.
 * execute returns null once the dialog is shown, and the answer is handled later in the callback.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.IFormUiProcessor;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitWithoutFormCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Map;

/**
 * Displays YES/NO dialog if user actually wishes to cancel event.
 *
 */

public class CancelChargeableAppointmentEventCommand extends AbstractBaseCommand {

    /* Bean name of the form view */
    private static final String FORM_VIEW = "formView";

    @Override
    public Object execute(final Map<String, Object> inAttributes) {

        //Determine what message we're dealing with
        PropertyKey msgProperty = FrameworkUiPropertyKeys.PROMPT__DELETE_ITEMS;
        // The delete action label is reused as the dialog's button text.
        PropertyKey btnTextProperty = FrameworkPropertyKeys.LABEL_ACTION_DELETE;


        //Display dialog (YES/NO style)
        OptionDialog.showQuestion(msgProperty, btnTextProperty, ButtonTypes.YES_NO,
            new AbstractCarinaOptionCommand() {
                @Override
                protected void safeExecute(ButtonType inOption) {
                    // Any option other than YES takes the else branch and cancels nothing.
                    if (ButtonType.YES.equals(inOption)) {
                        //User has confirmed that he wants to cancel the events

                        //Call the Submit without Form command
                        ISubmitFormCommand cmd = new SubmitWithoutFormCommand("invCancelEvent");
                        // The source keys are written into the caller's own attributes map, which
                        // the callback captures because the parameter is final, and that map is
                        // passed to the submit command.
                        inAttributes.put("entityPrimaryKeys", CancelChargeableAppointmentEventCommand.this.getSourceAsArray());
                        cmd.execute(inAttributes);
                    } else {
                        //Display informational message 'Nothing Deleted'
                        PropertyKey message;
                        message = FrameworkUiPropertyKeys.LABEL__NOTHING_DELETED;

                        // The form view bean is looked up from the request context current when
                        // the user answers.
                        IFormUiProcessor formUiProcessor = (IFormUiProcessor) PresentationContextUtils.getRequestContext().getBean(FORM_VIEW);
                        formUiProcessor.setStatusBarMessage(message);
                        return;
                    }
                }
            }
        );
        // Returns before the user answers, so the caller always gets null whatever is chosen.
        return null;
    }
}
