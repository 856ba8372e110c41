/*
 * Lists the kinds of server events that can be reported by email.
 */
package rs.cynelin.expedit.datamodel.types;

public enum EServerEmailReportingEventType {
   NEW_CLIENT_REQUEST, NEW_TRK_REQUEST, EOBD_RECEIVED, DAILY_STATISTICS
}
