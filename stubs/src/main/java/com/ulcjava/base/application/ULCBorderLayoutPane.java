// Stand-in for the ULC toolkit's com.ulcjava.base.application.ULCBorderLayoutPane: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application;

public class ULCBorderLayoutPane extends ULCContainer {

    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private final int _horizontalGap;
    private final int _verticalGap;

    public ULCBorderLayoutPane() {
        this(0, 0);
    }

    public ULCBorderLayoutPane(int inHorizontalGap, int inVerticalGap) {
        _horizontalGap = inHorizontalGap;
        _verticalGap = inVerticalGap;
    }

    public int getHorizontalGap() { return _horizontalGap; }

    public int getVerticalGap() { return _verticalGap; }

    /** Puts a component in a region; one there before is taken out. */
    public void add(ULCComponent inComponent, String inRegion) {
        ULCComponent previous = getComponentAt(inRegion);
        if (previous != null) {
            remove(previous);
        }
        super.add(inComponent, inRegion);
    }

    public void add(ULCComponent inComponent) {
        add(inComponent, CENTER);
    }

    /** The component in a region, or null. */
    public ULCComponent getComponentAt(String inRegion) {
        for (ULCComponent component : getComponents()) {
            if (inRegion.equals(getConstraint(component))) {
                return component;
            }
        }
        return null;
    }
}
