package com.talbero.road.portal;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChange;

/**
 * A FieldChange that also records the DataSourceEnum the change came from, read through
 * DataSourceAware. The data source is stored as given, so it may be null.
 */
public class DataSourceAwareFieldChange extends FieldChange implements DataSourceAware {
  private DataSourceEnum _dataSource;

  /**
   * Constructs a FieldChange oriented towards a single record.
   * @param inFieldId - MetafieldId for the field being modified
   * @param inNewValue - value of the field being changed to
   */
  public DataSourceAwareFieldChange(MetafieldId inFieldId,Object inNewValue, DataSourceEnum inDataSource) {
    super(inFieldId,inNewValue);

    // Set after super so both constructors leave the field populated the same way.
    _dataSource = inDataSource;
  }

  /**
   * Constructs a FieldChange suitable for batch updates.
   * @param inFieldId - MetafieldId for the field being modified
   * @param inPriorValue - value for retrieving all rows to be modified
   * @param inNewValue - value of the field in the updated rows
   */
  public DataSourceAwareFieldChange(MetafieldId inFieldId,Object inPriorValue,Object inNewValue,
      DataSourceEnum inDataSource) {
    super(inFieldId,inPriorValue,inNewValue);

    _dataSource = inDataSource;
  }

  /*
   * (non-Javadoc)
   * @see com.talbero.road.portal.DataSourceAware#getDataSource()
   */
  @Override
  public DataSourceEnum getDataSource() {
    return _dataSource;
  }
}
