package com.soldania.common.util.io.filefilter;

import java.io.FileFilter;
import java.util.List;

/**
 * Defines operations for FileFilters that maintain a
 * List of IOFileFilters.
 *
 *
 * @see IOFileFilter
 *
 */

public interface ConditionalFileFilter {

    /** Adds a file filter to the List
     * of file filters this filter uses.
     * @param ioFileFilter The file filter to add to the list of file filters
     */
    public void addFileFilter(IOFileFilter ioFileFilter);

    /**
     * Returns this conditional file filter's list of file filters.
     * @return The list of file filters.
     */
    public List<FileFilter> getFileFilters();


    /**
     * Removes a file filter from the list of file filters
     * this filter uses.
     * @param ioFileFilter The filter to remove.
     * @return true if the filter was found in the list, false otherwise
     */
    public boolean removeFileFilter(IOFileFilter ioFileFilter);

    /**
     * Sets the list of file filters used by
     * this conditional file filter.
     *
     * @param fileFilters the List of file filters
     */
    public void setFileFilters(List<FileFilter> fileFilters);

}
