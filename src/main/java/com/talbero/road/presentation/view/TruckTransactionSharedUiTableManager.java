/*
 * Supplies the gkey of the truck transaction that a shared table is showing. The key comes first
 * from the table's own attributes: the parent's "source" list, or else the entity gkey of a source
 * form controller. Only if that yields nothing does it come from the "tranGkey" attribute of the
 * current request context.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom table manager for truck transactions
 */
public class TruckTransactionSharedUiTableManager extends DefaultSharedUiTableManager {

    public Serializable getBaseEntityGkey() {
        Serializable truckTranGkey = getTranGkey();
        if (truckTranGkey == null) {
            // This fallback runs only when the table attributes give no key, so a request value
            // never overrides one found through the parent.
            truckTranGkey = (Serializable) PresentationContextUtils.getRequestContext().getAttribute("tranGkey");
        }
        return truckTranGkey;
    }

    private Serializable getTranGkey() {
        List<Serializable> gkeys = new ArrayList<Serializable>();
        Object parent = getAttribute("parent");
        // When the parent is a VariformUiCommand, we find the tdt gkey from the parent command attribute.
        if (parent != null && parent instanceof VariformUiCommand) {
            VariformUiCommand parentCommand = (VariformUiCommand) parent;
            gkeys = (List<Serializable>) parentCommand.getAttribute("source");
        } else if (parent != null && parent instanceof IAttributeHolder) {
            IAttributeHolder parentVh = (IAttributeHolder) parent;
            gkeys = (List<Serializable>) parentVh.getAttribute("source");
        } else if (getAttribute("sourceFormController") != null) {
            FormController sourceFormController = (FormController) getAttribute("sourceFormController");
            Serializable entityGkey = sourceFormController.getEntityGkey();
            gkeys.add(entityGkey);
        }

        // The attribute branches may leave gkeys null. Null and empty both give null; otherwise
        // the first key wins, e.g. source [12, 40] gives 12.
        return gkeys != null && !gkeys.isEmpty()? gkeys.get(0) : null;
    }
}
