/*
 * Grades a single check; getStatus turns a boolean test outcome into one of these values.
 */
package au.com.obbetix.health.data;

/**
 * The status of an individual health check 
 */
public enum HealthCheckStatus {
	OK, WARN, FAIL, UNKNOWN;
	
	public static HealthCheckStatus getStatus(boolean testResult) {
		return getStatus(testResult, false);
	}
	
	/**
	 * A true result is always OK, whatever warnOnFail says; neither overload returns UNKNOWN.
	 */
	public static HealthCheckStatus getStatus(boolean testResult, boolean warnOnFail) {
		if (testResult) {
			return OK;
		}
		if (warnOnFail) {
			return WARN;
		}
		return FAIL;
	}
}
