// Stand-in for the host platform's com.talbero.inventory.presentation.command.AbstractNoticeRequestSubmitFormCommand: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.command;

public class AbstractNoticeRequestSubmitFormCommand extends com.talbero.framework.presentation.ui.command.SubmitFormCommand {

}
