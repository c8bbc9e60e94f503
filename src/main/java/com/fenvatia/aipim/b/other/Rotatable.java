/*
 * Implemented by objects that take a new orientation as an int.
 */
package com.fenvatia.aipim.b.other;

public interface Rotatable {
	public void setOrientation(int orientation);
}
