package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandRunnerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runReturnsStdoutThenStderrLines() {
        assertEquals(Arrays.asList("out 1", "out 2", "err"),
                CommandRunner.run("echo err >&2; echo 'out 1'; printf 'out 2\\n'"));
    }

    @Test
    public void deviceFilesAreReadUnderTheDeviceRoot() throws Exception {
        File gpio = new File(folder.getRoot(), "proc/gpio16_ctl");
        gpio.getParentFile().mkdirs();
        Files.write(gpio.toPath(), "on\n".getBytes());
        String handheld = System.setProperty("device.root", folder.getRoot().getPath());
        try {
            assertEquals(Arrays.asList("on"), CommandRunner.run("cat /proc/gpio16_ctl"));
        } finally { // the handheld stand-in's root, if a test before has booted it, stays for the tests after
            if (handheld == null) {
                System.clearProperty("device.root");
            } else {
                System.setProperty("device.root", handheld);
            }
        }
    }
}
