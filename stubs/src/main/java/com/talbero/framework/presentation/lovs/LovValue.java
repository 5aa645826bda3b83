// Stand-in for the host platform's com.talbero.framework.presentation.lovs.LovValue: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs;

/** One entry of a list of values: the value kept (as text) and the label shown. */
public abstract class LovValue implements java.io.Serializable {

    public abstract java.lang.String getLabel(com.talbero.framework.presentation.context.RequestContext inRequestContext);

    /** @return the text entries are sorted by: the upper-cased label */
    public abstract java.lang.String getSortString();

    public abstract java.lang.String getValue();

    @Override
    public java.lang.String toString() { return getValue(); }
}
