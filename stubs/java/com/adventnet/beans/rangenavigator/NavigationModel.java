/* Stand-in for the range navigator's NavigationModel: a paged view over a number of records. */
package com.adventnet.beans.rangenavigator;

public interface NavigationModel {
    long getTotalRecordsCount();

    void setPageLength(long pageLength);
}
