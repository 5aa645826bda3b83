/*
 * Holds four public string constants, each equal to its own field name.
 */
package com.talbero.road.variform;

public class RoadPreadVariforms {

    public static final String PRE002 = "PRE002";
    public static final String PRE004 = "PRE004";
    public static final String PRE001 = "PRE001";
    public static final String PRE003 = "PRE003";

}
