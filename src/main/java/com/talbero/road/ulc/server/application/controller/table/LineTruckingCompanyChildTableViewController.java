/*
 * Manages a child table of trucking companies tied to a master record through the master reference
 * field given to the constructor. Create and update forms both use a factory whose only change is
 * the line trucking company layout. Create submission is routed through the framework's
 * parent-aware create command, which receives this controller. Update submission keeps the
 * default.
 */
package com.talbero.road.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.road.ulc.server.application.view.form.LineTruckingCompanyLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

public class LineTruckingCompanyChildTableViewController extends ArgoDefaultVariformChildTableViewController {

	/**
	 * Instantiates a new line trucking company child table view controller.
	 *
	 * @param inTableVariformId  the in table variform id
	 * @param inFormVariformId   the in form variform id
	 * @param inMasterRefFieldId the in master ref field id
	 */
	public LineTruckingCompanyChildTableViewController(String inTableVariformId, String inFormVariformId, String inMasterRefFieldId) {
		super(inTableVariformId, inFormVariformId, inMasterRefFieldId);
	}

	@Override
	protected IEntityCommand createCreateCommand(String inFormId, final IMetafieldTableView inTableView) {
		// Two overrides: one sets the form layout, the other replaces the submit command used when
		// the new record is saved.
		return new ShowCreateFormCommand(inFormId) {
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new TruckingCompanyLineFormViewFactory(inForm, inFormAction);
			}

			@Override
			protected ICreateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
				// Passing this controller, the form view and the window lets the parent-aware
				// command reach the child table it was started from.
				return new DefaultVariformChildTableViewController.ParentAwareCreateFormDataCommand(LineTruckingCompanyChildTableViewController.this,
				                                                                                   inMetafieldFormView, inFormWindow);
			}
		};
	}

	@Override
	protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
		// Only the factory changes here, so edits keep the framework's default submit behavior.
		return new ShowUpdateFormCommand(inFormId) {
			@Override
			protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
				return new TruckingCompanyLineFormViewFactory(inForm, inFormAction);
			}
		};
	}


	/**
	 * Static, since it needs no state from the controller. Its only override is the layout.
	 */
	private static class TruckingCompanyLineFormViewFactory extends DefaultMetafieldFormViewFactory {

		TruckingCompanyLineFormViewFactory(final Form inForm, final FormAction inFormAction) {
			super(inForm, inFormAction);
		}

		@Override
		protected ILayoutStrategy createLayout() {
			return new LineTruckingCompanyLayoutStrategy();
		}
	}

}
