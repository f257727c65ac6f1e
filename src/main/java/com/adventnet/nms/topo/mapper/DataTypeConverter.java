package com.adventnet.nms.topo.mapper;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

/**
 * A <code>DataTypeConverter</code> converts the values the mapper read from a device into the
 * rows of the resource DataObject. Implementations are named in ConversionList.CLASSNAME and are
 * created with their no-argument constructor.
 */
public interface DataTypeConverter
{
    /**
     * Converts the values in prop into resourceDO, as described by the relation row and the
     * converter's ConversionList row; returns whether the conversion was done.
     */
    public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow) throws MapperException;
}
