package au.com.obbetix.health.data;

/**
 * The kind of problem a test reports, shown as the type of each health issue.
 */
public enum HealthCheckTypes {
	error
}
