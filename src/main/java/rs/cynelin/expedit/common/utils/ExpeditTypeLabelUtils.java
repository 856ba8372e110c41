/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package rs.cynelin.expedit.common.utils;

public class ExpeditTypeLabelUtils {
}
