package com.adventnet.nms.topo.mapper.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home Service for getting and creating Mapper Local API.
 */
public interface MapperLocalHome extends EJBLocalHome {
  
    /**
     * Create method for MapperLocalAPI. 
     *
     * @return a new MapperLocalAPI.
     * @throws javax.ejb.CreateException if the bean cannot be created
     */
    public MapperLocalAPI create () throws CreateException;
}
