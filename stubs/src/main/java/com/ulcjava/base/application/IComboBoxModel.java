// Stand-in for the ULC toolkit's com.ulcjava.base.application.IComboBoxModel: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public interface IComboBoxModel {

    int getSize();

    Object getElementAt(int inIndex);

    Object getSelectedItem();

    void setSelectedItem(Object inItem);
}
