// Stand-in for the host platform's com.ulcjava.base.application.DefaultComboBoxModel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class DefaultComboBoxModel implements com.ulcjava.base.application.IComboBoxModel {

    public DefaultComboBoxModel(java.util.List<java.lang.String> a0) {
        }
}
