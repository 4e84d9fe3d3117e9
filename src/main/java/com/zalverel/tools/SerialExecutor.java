package com.zalverel.tools;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Runs work on the given executor, whose single thread runs it in turn. */
public class SerialExecutor implements Executor {
    private final ExecutorService executor;

    public SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
