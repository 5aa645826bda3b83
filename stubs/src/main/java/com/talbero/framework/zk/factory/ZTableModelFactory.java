// Stand-in for the host platform's com.talbero.framework.zk.factory.ZTableModelFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.factory;

public class ZTableModelFactory {
}
