// Stand-in for the host platform's com.talbero.security.authorization.securable.loader.ISecuredObjectDef: a plain shell holding only the members the module calls.
package com.talbero.security.authorization.securable.loader;

public interface ISecuredObjectDef {
}
