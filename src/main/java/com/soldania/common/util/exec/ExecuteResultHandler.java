/*
 * Callbacks that report an asynchronously run process's exit value or its failure.
 */
package com.soldania.common.util.exec;

import org.apache.commons.exec.ExecuteException;

public interface ExecuteResultHandler {
    void onProcessComplete(int exitValue);

    void onProcessFailed(ExecuteException e);
}
