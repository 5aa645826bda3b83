// Stand-in for the ULC toolkit's com.ulcjava.base.application.IListModel: plain, holds its state; draws nothing.
package com.ulcjava.base.application;

/** The elements a list shows. */
public interface IListModel {

    int getSize();

    Object getElementAt(int inIndex);
}
