/*
 * Action listener that opens a text dialog of diagnostic details for a gate form, headed by its
 * gate and stage ids. The dialog covers the controller, each of its child panel controllers, and
 * the gate form view. The controller passed in is the only state; the view and children are
 * fetched from it each time text or a file name is needed, and dispose drops the reference.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.ulc.server.application.controller.AbstractTextDialogCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.controller.panel.IPanelController;
import com.talbero.framework.util.diagnostic.DiagnosticUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.ulc.server.application.view.form.GateFormView;
import com.ulcjava.base.application.event.ActionEvent;

import org.jetbrains.annotations.NotNull;

public class GateFormViewInfoCommand extends AbstractCarinaActionListener {

   /**
    * Read on every title, file-name and text request, so it must stay set until the dialog is
    * done; dispose clears it.
    */
   private GateFormViewController _controller;


  public GateFormViewInfoCommand(GateFormViewController inController) {

    _controller = inController;
  }

  @Override
  public void safeActionPerformed(ActionEvent inEvent) {
    new AbstractTextDialogCommand() {
      @NotNull
      protected PropertyKey getDialogTitle() {
        return FrameworkUiPropertyKeys.DIALOG__TABLE_INFO;
      }

      protected String getSavedFileName() {

        final GateFormView view = _controller.getGateFormView();

        // Gate id and stage id joined by an underscore; for example, gate G1 at stage S2 saves as
        // G1_S2.
        return view.getGateId() + "_" + view.getStageId();
      }

      @NotNull
      protected String getTextString() {
        final GateFormView view = _controller.getGateFormView();
        StringBuilder buf = new StringBuilder("Gate Form Diagnostics for "
          + view.getGateId() + " - " + view.getStageId() + "\n\n");
        // An exception partway through is appended after the text already gathered, so the dialog
        // still shows partial output.
        try {
          buf.append(DiagnosticUtils.getDiagnosticDetails(_controller, false));
          IPanelController[] children = _controller.getChildren();
          // Child sections are written only when the controller returns a non-null array; each is
          // preceded by a separator line.
          if (children != null) {
            buf.append("\n\nEmbedded Table Views - " + children.length);
            for (IPanelController child : children) {
              buf.append("\n-----------------------------------------------------\n\n");
              buf.append(DiagnosticUtils.getDiagnosticDetails(child, false));
            }
          }
          buf.append("\n\nGate FORM VIEW\n");
          buf.append(DiagnosticUtils.getDiagnosticDetails(view, true));
        } catch (Exception e) {
          buf.append("\n Error encountered while pulling diagnostics due to \n" + e);
        }
        return buf.toString();
      }

    }.execute();
  }

  @Override
  public void dispose() {

    _controller = null;
  }

}
