// Stand-in for the Amazon purchase updates offset; only the start of the history is used.
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String offset;

	private Offset(String offset) {
		this.offset = offset;
	}

	public String toString() {
		return offset;
	}
}
