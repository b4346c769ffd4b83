package kr.co.dratelix.api.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes one log line, date-time, tag and message, to standard error.
 */
public class MakeLog {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public static void write(String tag, String message) {
        System.err.println(LocalDateTime.now().format(TIME) + " " + tag + " " + message);
    }
}
