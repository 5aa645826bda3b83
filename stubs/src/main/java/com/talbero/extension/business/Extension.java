// Stand-in for the host platform's com.talbero.extension.business.Extension: a plain shell holding only the members the module calls.
package com.talbero.extension.business;

public class Extension implements com.talbero.extension.invocation.dynamiccode.IExtension {
}
