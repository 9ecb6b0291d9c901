/*
 * Picks where queueEvent runs a task: the UI thread or the GL thread.
 */
package com.velsavio.framework;

public enum ThreadingContext {
	UiThread, GlThread;
}
