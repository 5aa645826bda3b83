// Stand-in for the host platform's presentation-level icon of the framework's icon set: names an image by its path.
package com.talbero.framework.presentation.view;

public class IconDescriptor implements java.io.Serializable {

    public IconDescriptor(java.lang.String inName) {
        _name = inName;
    }

    /** @return the image's path, e.g. "images/update_16x16.png" */
    public java.lang.String getName() { return _name; }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;
}
