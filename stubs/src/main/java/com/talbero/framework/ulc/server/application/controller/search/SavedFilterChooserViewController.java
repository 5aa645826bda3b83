// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.search.SavedFilterChooserViewController: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller.search;

public class SavedFilterChooserViewController {

    public SavedFilterChooserViewController(com.talbero.framework.metafields.entity.EntityId a0) {
        }

    public com.talbero.framework.ulc.server.application.view.form.widget.ComboBoxFormWidget getSavedFiltersWidget() { return null; }
}
