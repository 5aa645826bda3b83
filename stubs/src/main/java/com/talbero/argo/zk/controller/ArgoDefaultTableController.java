// Stand-in for the host platform's com.talbero.argo.zk.controller.ArgoDefaultTableController: a plain shell holding only the members the module calls.
package com.talbero.argo.zk.controller;

/** The table controller of the argo module's ZK tables. */
public class ArgoDefaultTableController extends com.talbero.framework.zk.controller.DefaultTableController {
}
