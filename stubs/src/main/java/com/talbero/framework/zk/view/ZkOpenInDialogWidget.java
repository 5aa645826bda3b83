// Stand-in for the host platform's com.talbero.framework.zk.view.ZkOpenInDialogWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

public class ZkOpenInDialogWidget {
}
