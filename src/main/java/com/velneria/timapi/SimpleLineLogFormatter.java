/*
 * Turns each log record into one timestamped line: time, level name, source class and method, then
 * the formatted message, with the stack trace of any attached throwable appended below it.
 */
package com.velneria.timapi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The default formatter of FileRotationHandler: one line per log record with time, level, source
 * and message, followed by the stack trace of an attached exception.
 */
public class SimpleLineLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat is made for every record, since instances of that class must not
		// be shared between threads.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel().getName());
		// Falls back to the logger name when the source class is unknown.
		sb.append(' ').append(record.getSourceClassName() != null ? record.getSourceClassName() : record.getLoggerName());
		if (record.getSourceMethodName() != null) {
			sb.append('.').append(record.getSourceMethodName());
		}
		sb.append(": ").append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}

}
