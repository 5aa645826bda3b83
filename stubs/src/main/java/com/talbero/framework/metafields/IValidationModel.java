// Stand-in for the host platform's com.talbero.framework.metafields.IValidationModel: a plain shell holding only the members the module calls.
package com.talbero.framework.metafields;

public interface IValidationModel {

    java.lang.Object MIXED = null;
}
