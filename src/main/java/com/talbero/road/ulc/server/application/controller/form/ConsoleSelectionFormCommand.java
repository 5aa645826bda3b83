/*
 * Opens a form where the user picks a gate console. The chosen console's key is stored in the Argo
 * user context, and a follow-up command may then run. A flag in the user context records whether
 * the console window is open: it is set true once the form is shown and false when the window
 * closes. The static getConsole reads the stored key and, only when no key is stored, no window is
 * open and consoles exist, opens the selection form first. The submitter runs the follow-up
 * command with the primary keys copied at construction and then sends a console-selection UI
 * event.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionUiEvent;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.SelectFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowSelectFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaWindowListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.presentation.GateConsoleLovKey;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCWindow;
import com.ulcjava.base.application.event.WindowEvent;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ConsoleSelectionFormCommand extends com.talbero.argo.ulc.server.application.controller.form.ConsoleSelectionFormCommand {

	/**
	 * Null when the two-argument constructor is used. The console lookup key is then built from a
	 * null gate id.
	 */
	String _gateId;
	public ConsoleSelectionFormCommand(IEntityCommand inOnSubmitCommand, Serializable[] inPrimaryKeys) {
		super(RoadPropertyKeys.GATE_SHOW_CONSOLE,null,null,true,true);
		_onSubmitCommand = inOnSubmitCommand;
		// A null key array leaves the inherited primary keys unchanged. Otherwise the keys are
		// copied, so later changes to the caller's array do not reach the follow-up command.
		if (inPrimaryKeys != null) {
			_primaryKeys = new Serializable[inPrimaryKeys.length];
			System.arraycopy(inPrimaryKeys, 0, _primaryKeys, 0, _primaryKeys.length);
			}
	}
	
	public ConsoleSelectionFormCommand(IEntityCommand inOnSubmitCommand, Serializable[] inPrimaryKeys, String inGateId) {
		this(inOnSubmitCommand,inPrimaryKeys);
		_gateId = inGateId;
	}
	
	@Override
	public void execute(String inEntityName, Serializable[] inPrimaryKeys) {
		// Builds a one-off select form whose submit goes through ConsoleSubmitter instead of a
		// business save.
		IEntityCommand showSelectFormCommand = new ShowSelectFormCommand("ROD033") {

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				SelectFormDataCommand formDataCommand = new SelectFormDataCommand(inMetafieldFormView, inFormWindow);
				((ULCWindow)inFormWindow).addWindowListener(new AbstractCarinaWindowListener() {

					@Override
					protected void safeWindowClosing(WindowEvent inEvent) {
						ArgoUserContext uc = (ArgoUserContext)getUlcRequestContext().getUserContext();
						uc.setConsoleWindowShown(false);
					}

					@Override
					protected void safeWindowClosed(WindowEvent inEvent) {
						ArgoUserContext uc = (ArgoUserContext)getUlcRequestContext().getUserContext();
						uc.setConsoleWindowShown(false);
					}
				});
				formDataCommand.setSubmitter(new ConsoleSubmitter());
				return formDataCommand;
			}

			@Override
			protected void show(Form inForm, Serializable[] inPrimaryKeys) {
				// The flag is raised only after the inherited show has run, so it is set only once
				// the form is up.
				super.show(inForm, inPrimaryKeys);
				ArgoUserContext uc = (ArgoUserContext)getUlcRequestContext().getUserContext();
				uc.setConsoleWindowShown(true);

			}
			
			@Override
			protected void configureView( IMetafieldFormView inFormView ) {
				super.configureView( inFormView );
				IMetafieldForm form = inFormView.getForm();
				
				// restrict the console lookup to the consoles of this gate
				final AbstractLovFormWidget idWidget = ( AbstractLovFormWidget )form.getFormWidget( RoadGuiMetafield.CONSOLE_ID );
				GateConsoleLovKey lovKey = new GateConsoleLovKey( _gateId );
				idWidget.setLovKey( lovKey );
			}

		};
		ViewHelper.setParentWindow(showSelectFormCommand,getParentWindow());
		showSelectFormCommand.execute(inEntityName, inPrimaryKeys);
	}


	class ConsoleSubmitter implements CreateFormDataCommand.ICreateSubmitter {
		/**
		 * Takes the new value of the console field as the console key, even when that value is
		 * null. It always returns an empty response, so the form reports no errors.
		 */
		public BizResponse submit(String inEntityName, FieldChanges inChanges) {
			ArgoUserContext userContext = (ArgoUserContext)getUlcRequestContext().getUserContext();
			Serializable consolegkey = (Serializable)inChanges.getFieldChange(RoadGuiMetafield.CONSOLE_ID).getNewValue();
			userContext.setConsoleGkey(consolegkey);
			// The follow-up command runs only when both it and a console key are present. Clearing
			// the console therefore stores null and skips the command.
			if (_onSubmitCommand != null && consolegkey != null) {
				_onSubmitCommand.execute(inEntityName, _primaryKeys);
				}
			// Sent on every submit, whether or not a console was chosen.
			ConsoleSelectionUiEvent.sendEvent(this);
			return new BizResponse();
			}
	}
	
	public static Long getConsole(IEntityCommand inOnSubmitCommand, Serializable[] inPrimaryKeys) {
		Long consoleGkey = null;
		UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
		ArgoUserContext userContext = (ArgoUserContext)requestContext.getUserContext();
		ValueHolder vao = RoadDelegate.getConsoles(userContext);
		
		// For example, with no stored key, no open window and a non-null console lookup, the form
		// is opened with entity "GateConsole". If any one of these conditions fails, nothing is
		// shown.
		if(userContext.getConsoleGkey() == null && !userContext.isConsoleWindowShown() && vao != null) {
			ConsoleSelectionFormCommand console = new ConsoleSelectionFormCommand(inOnSubmitCommand, inPrimaryKeys);
			console.execute("GateConsole", null);
		}
		
		// Read again after the form may have opened. The key is expected to be stored as a numeric
		// String, so "42" becomes 42L; with no key stored, null is returned.
		if(userContext.getConsoleGkey() != null) {
			consoleGkey = Long.valueOf((String)userContext.getConsoleGkey());
		}
		return consoleGkey;			
	}

}
