/*
 * Stand-in for the web client framework's NavigationConfig: the paging of a table view, from the
 * number of rows, the first row shown (1-based) and the page length; page links around the current
 * page (at most ten) and the page lengths offered.
 */
package com.adventnet.client.components.rangenavigator.web;

import java.util.Arrays;
import java.util.List;

public class NavigationConfig {
    private final long total;
    private final int fromIndex;
    private final int pageLength;

    public NavigationConfig(long total, int fromIndex, int pageLength) {
        this.total = total;
        this.fromIndex = fromIndex;
        this.pageLength = pageLength;
    }

    public int getPageNumber() {
        return (fromIndex - 1) / pageLength + 1;
    }

    public int getTotalPages() {
        return (int) Math.max(1, (total + pageLength - 1) / pageLength);
    }

    public long getTotalRecords() {
        return total;
    }

    public int getFromIndex() {
        return total == 0 ? 0 : fromIndex;
    }

    public long getToIndex() {
        return Math.min(fromIndex + pageLength - 1, total);
    }

    public int getFirstPageIndex() {
        return 1;
    }

    public int getPreviousPageIndex() {
        return Math.max(1, fromIndex - pageLength);
    }

    public int getNextPageIndex() {
        return fromIndex + pageLength;
    }

    public int getLastPageIndex() {
        return (getTotalPages() - 1) * pageLength + 1;
    }

    public int getStartLinkIndex() {
        return Math.max(1, Math.min(getPageNumber() - 4, getTotalPages() - 9));
    }

    public int getEndLinkIndex() {
        return Math.min(getTotalPages(), getStartLinkIndex() + 9);
    }

    public int getPageLength() {
        return pageLength;
    }

    public List<Integer> getRangeList() {
        return Arrays.asList(10, 25, 50, 100);
    }
}
