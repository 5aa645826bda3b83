// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.form.widget.VariformUiCommandChildTableViewController: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.form.widget;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.view.ISharedUiTableManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A child table of a master entity whose actions run variform UI commands; its rows may be built by a
 * shared UI table manager from an argument map.
 */
public class VariformUiCommandChildTableViewController extends DefaultVariformChildTableViewController {

    private ISharedUiTableManager _sharedUiTableManager;

    public VariformUiCommandChildTableViewController(String inTableVariformId, String inFormId, MetafieldId inParentField) {
        super(inTableVariformId, inFormId, inParentField);
    }

    public ISharedUiTableManager getSharedUiTableManager() { return _sharedUiTableManager; }

    public void setSharedUiTableManager(ISharedUiTableManager inSharedUiTableManager) { _sharedUiTableManager = inSharedUiTableManager; }

    /** Adds the master entity's key, under the parent field's id, to the arguments of the shared UI table manager. */
    public Map<Object, Object> enhanceArgMapForCreateCustomModel(HashMap<Object, Object> inArgs) {
        Serializable master = getMasterPrimaryKey();
        if (master != null && getParentField() != null) {
            inArgs.put(getParentField().getFieldId(), master);
        }
        return inArgs;
    }
}
