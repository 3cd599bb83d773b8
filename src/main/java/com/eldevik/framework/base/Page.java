/*
 * Mutable paging counters for one list: setters store a reply's values, isFirstPage and isLastPage
 * compare currentPage with 1 and with countPage, and reset returns everything to its starting
 * values.
 */
package com.eldevik.framework.base;

/**
 * Paging state filled from the X-Pagination-* headers of the last reply. nextPage is the page the
 * next request asks for.
 */
public class Page {
    private int totalCount;
    private int perPage;
    private int currentPage;
    private int countPage;
    /**
     * Starts at 1, so a new Page asks for the first page even before reset is called.
     */
    private int nextPage = 1;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCountPage() {
        return countPage;
    }

    public void setCountPage(int countPage) {
        this.countPage = countPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    /**
     * True when the reply just handled was page 1, or when nothing has been loaded since reset.
     */
    public boolean isFirstPage() {
        return currentPage <= 1;
    }

    /**
     * True once the current page reaches the page count, so there is nothing further to load.
     */
    public boolean isLastPage() {
        // After reset both values are 0, so this is true until a reply's counts are stored; with
        // countPage 5, page 4 gives false and page 5 gives true.
        return currentPage >= countPage;
    }

    /**
     * Starts over: the next request asks for page 1 and its reply counts as a first page.
     */
    public void reset() {
        totalCount = 0;
        perPage = 0;
        currentPage = 0;
        countPage = 0;
        nextPage = 1;
    }
}
