/*
 * Stand-in for the persistence framework's Persistence session bean (remote view), bound by the
 * start as "Persistence", "Persistence-NT" and "CachedPersistence": each call does what the
 * DataAccess method of the same name and parameters does, on the same store.
 */
package com.adventnet.persistence.ejb;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.rmi.RemoteException;
import java.util.List;
import javax.ejb.EJBObject;

/**
 * Remote EJB interface whose calls take queries, key rows, criteria, table names or personality
 * names and return a DataObject, a count or a list, each able to fail with RemoteException or
 * DataAccessException.
 */
public interface PersistenceRemote extends EJBObject {
    DataObject constructDataObject() throws RemoteException, DataAccessException;

    DataObject get(SelectQuery query) throws RemoteException, DataAccessException;

    DataObject get(String tableName, Row key) throws RemoteException, DataAccessException;

    DataObject get(String tableName, Criteria criteria) throws RemoteException, DataAccessException;

    DataObject get(String tableName, List keys) throws RemoteException, DataAccessException;

    DataObject get(List tableNames, Criteria criteria) throws RemoteException, DataAccessException;

    DataObject get(List tableNames, Row key) throws RemoteException, DataAccessException;

    DataObject get(List tableNames, List optionalTableNames, Criteria criteria) throws RemoteException, DataAccessException;

    DataObject add(DataObject data) throws RemoteException, DataAccessException;

    DataObject update(DataObject data) throws RemoteException, DataAccessException;

    int delete(Row key) throws RemoteException, DataAccessException;

    int delete(Criteria criteria) throws RemoteException, DataAccessException;

    DataObject getForPersonality(String personality, Row key) throws RemoteException, DataAccessException;

    DataObject getForPersonality(String personality, List keys) throws RemoteException, DataAccessException;

    DataObject getForPersonality(String personality, Criteria criteria) throws RemoteException, DataAccessException;

    DataObject getForPersonalities(List personalities, Row key) throws RemoteException, DataAccessException;

    DataObject getForPersonalities(List personalities, List dominant, Row key) throws RemoteException, DataAccessException;

    List getDominantPersonalities(Row key) throws RemoteException, DataAccessException;
}
