/*
 * Three-way answer: yes, no or cancel.
 */
package rs.cynelin.expedit.common.types;

public enum EYesNoCancel {
	YES, NO, CANCEL;
}
