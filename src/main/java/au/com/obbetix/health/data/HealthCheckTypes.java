package au.com.obbetix.health.data;

/**
 * Only one constant exists and nothing shown refers to this enum.
 */
public enum HealthCheckTypes {
	error
}
