/*
 * Sets up log4j console output in code, without a configuration file, by attaching one
 * pattern-formatted console appender to the root logger.
 */
package com.welrarix.bomc.common.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * @describe 此类用来做log4j的控制台输出，不依赖于配置文件
 */
public final class Log4jInit {
    private static Logger log = null;

    public static void init() {
        String pattern = "[%p] %-d{yyyy-MM-dd HH:mm:ss} [%c] %m%n";
        ConsoleAppender consAppender = new ConsoleAppender(new PatternLayout(
                pattern));
        // Each call adds another appender, so calling init twice prints every message twice.
        BasicConfigurator.configure(consAppender);

        log = Logger.getLogger(Log4jInit.class);
        log.info("Log4j init complete.");
    }
}
