package com.soldania.common.util.exec.launcher;

/**
 * On OpenVMS an even exit status is a failure.
 */
public class VmsCommandLauncher extends Java13CommandLauncher {

    @Override
    public boolean isFailure(int exitValue) {
        return exitValue % 2 == 0;
    }
}
