/*
 * Forwards error reports to a delegate ErrorReporter that is set after construction, echoing each
 * report to standard output first; until setReporter is called with a non-null reporter, both
 * methods only print a warning to standard error and return.
 */
package com.belsavik.platform.crash;

import com.belsavik.platform.services.ErrorReporter;

public final class CrashReporter implements ErrorReporter {

	private ErrorReporter reporter;

	public CrashReporter() {
		reporter = null;
	}

	/** Set the reporter to do the real work. */
	public final void setReporter(ErrorReporter reporter) {
		this.reporter = reporter;
	}

	public final void report(String message) {
		if (this.reporter == null) {
			System.err.println("Crash Reporter not initialised! Cannot report crash!");
			return;
		}
		// An Exception thrown by the delegate is printed here instead of reaching the caller, so a
		// failing reporter cannot interrupt the code that reported.
		try {
			System.out.println("Reporting unexpected event '" + message + "'");
			reporter.report(message);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void reportException(String context, Exception e) {
		if (reporter == null) {
			System.err.println("Crash Reporter not initialised! Cannot report crash!");
			return;
		}
		try {
			// A null context is logged as "without context", while the delegate still receives the
			// null unchanged.
			System.out.println(new StringBuilder("Reporting trapped exception ")
					.append(context == null ? "without context" : "'" + context + "'").append(": ").append(e.getMessage())
					.toString());
			reporter.reportException(context, e);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
