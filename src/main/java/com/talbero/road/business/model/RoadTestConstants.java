package com.talbero.road.business.model;

/**
 * Constants shared by the road test suites and their test data. Its implementors declare the values they use themselves, so it declares none.
 */
public interface RoadTestConstants {
}
