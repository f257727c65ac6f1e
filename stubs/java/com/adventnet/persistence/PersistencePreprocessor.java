/* Stand-in for the persistence framework's PersistencePreprocessor: a class named at start that runs before the data is populated. */
package com.adventnet.persistence;

public interface PersistencePreprocessor {
    void initialize() throws Exception;
}
