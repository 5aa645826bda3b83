// Stand-in for the host platform's com.talbero.framework.presentation.view.BatchVHSharedUiTableManager: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.view;

public class BatchVHSharedUiTableManager {
}
