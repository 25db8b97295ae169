/*
 * Picks a command launcher for the running platform: OpenVMS gets a VmsCommandLauncher, and every
 * other system gets a Java13CommandLauncher.
 */
package com.soldania.common.util.exec.launcher;

import com.soldania.common.util.OSUtils;

public class CommandLauncherFactory {
    public static CommandLauncher createVMLauncher() {
        CommandLauncher launcher;
        if (OSUtils.isFamilyOpenVms()) {
            launcher = new VmsCommandLauncher();
        }
        else {
            launcher = new Java13CommandLauncher();
        }
        return launcher;
    }
}
