// Stand-in for the host platform's com.ulcjava.base.application.IComboBoxModel: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public interface IComboBoxModel {

    default void setSelectedItem(java.lang.Object a0) {}
}
