package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's ILogger: where AppLog writes its log lines.
 */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
