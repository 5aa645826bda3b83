/*
 * Narrows the inherited Hibernate mapping checks to road code by telling the parent suite which
 * class and table names to skip, and JUnit builds the suite from this class.
 */
package com.talbero.road.persistence;

import com.talbero.framework.persistence.HibernateMappingSaCommonTestSuite;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
* Checks the Hibernate mappings of the road classes and tables.
*/
public class RoadHibernateConfigSaTestSuite extends HibernateMappingSaCommonTestSuite {

  public RoadHibernateConfigSaTestSuite(final String inName) {
    super(inName);
  }

  public static Test suite() {
    return new TestSuite(RoadHibernateConfigSaTestSuite.class);
  }

  protected boolean isClassHasToBeSkipped(final String inClassName) {
    return !inClassName.contains(".road.");
  }

  protected boolean isTableHasToBeSkipped(final String inTableName) {
    // A table is skipped only when both prefix tests fail, so "ref_tran_gate" is still checked.
    return !inTableName.startsWith("ref_tran_") && !inTableName.startsWith("road");
  }
}
