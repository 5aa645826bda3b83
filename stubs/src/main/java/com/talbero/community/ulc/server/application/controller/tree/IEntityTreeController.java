// Stand-in for the host platform's com.talbero.community.ulc.server.application.controller.tree.IEntityTreeController: a plain shell holding only the members the module calls.
package com.talbero.community.ulc.server.application.controller.tree;

public interface IEntityTreeController {
}
