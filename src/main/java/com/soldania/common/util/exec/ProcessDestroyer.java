package com.soldania.common.util.exec;

/**
 * Tracks processes created by an executor so they can be destroyed later. add and remove return
 * false for a null process or when registration fails. size counts the processes still registered.
 */
public interface ProcessDestroyer {

    /**
     * Register the specified process with this ProcessDestroyer.
     *
     * @param process Process
     * the process to add.
     * @return <code>true</code> if the specified process was non-<code>null</code>
     * and was successfully registered with this ProcessDestroyer;
     * <code>false</code> otherwise.
     */
    boolean add(Process process);


    /**
     * Unregister the specified process with this ProcessDestroyer.
     *
     * @param process Process
     * the process to remove.
     * @return <code>true</code> if the specified process was non-<code>null</code>
     * and was successfully unregistered with this ProcessDestroyer;
     * <code>false</code> otherwise.
     */
    boolean remove(Process process);


    /**
     * Indicating the number of processes to be destroyed.
     *
     * @return int
     * the number of processes to be destroyed.
     */
    int size();
}
