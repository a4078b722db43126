package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CommandRunnerTest {

    @Test
    public void runReturnsStdoutThenStderrLines() {
        assertEquals(Arrays.asList("out 1", "out 2", "err"),
                CommandRunner.run("echo err >&2; echo 'out 1'; printf 'out 2\\n'"));
        CommandRunner.setRoot(false);
        try {
            assertEquals(Arrays.asList("a'b"), CommandRunner.run("echo \"a'b\""));
        } finally {
            CommandRunner.release();
        }
    }
}
