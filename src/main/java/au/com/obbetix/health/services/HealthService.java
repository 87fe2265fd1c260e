package au.com.obbetix.health.services;

import au.com.obbetix.health.PeriodicHealthChecksManager;
import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;
import au.com.obbetix.health.view.HealthCheck;
import au.com.obbetix.health.view.HealthCheckResultSet;
import au.com.obbetix.health.view.HealthIssue;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The Health Service returning details of the current health check status.
 */
@Path("/health")
public class HealthService {
	
	private static final transient DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Gives the health status in xml format when no media type is passed in the url
	 * status of all health checks.
	 * @return the health check overview in the xml only format
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML })
	public HealthCheck defaultService() {
		return getHealthCheckResult();
	}
	
	/**
	 * Gives the health status and list of current health issues by module in either xml or json 
	 * status of all health checks.
	 * @return the health check overview
	 */
	@GET
	@Path("/status.{mediatype}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public HealthCheck getHealthCheckResult() {
		// The set is rebuilt from the manager's last results on every call, so summary and issues
		// come from one snapshot.
		HealthCheckResultSet results = getHealthCheckResults();

		String formattedTime = results.getDateTime().toString(dateTimeFormatter);
		String status = results.getResult().toString();
		// An OK overall status returns an empty issues list rather than null.
		if (results.getResult().equals(HealthCheckStatus.OK)) {
			return new HealthCheck(formattedTime, status);
		}
		
		// Reached for WARN, FAIL or UNKNOWN overall status; each non-OK test becomes one issue.
		List<HealthIssue> issues = createIssuesList(results);
		return new HealthCheck(formattedTime, status, issues);
	}
	
	/**
	 *  Gives the comprehensive health results set with all info in an xml or json format
	 * @return the HealthCheckResultSet detailing all health checks
	 */
	@GET
	@Path("/results.{mediatype}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public HealthCheckResultSet getHealthCheckResults() {
		HealthCheckResultSet result = new HealthCheckResultSet();

		// The set time moves to each added result, so an empty set keeps its own creation time.
		for (HealthCheckTestResult healthCheckTestResult : PeriodicHealthChecksManager.getInstance().getLastTestResults()) {
			result.add(healthCheckTestResult);
		}
		
		return result;
	}
	
	/**
	 * Add the issues in a normalised format
	 * @param results
	 * @return list of HealthIssue
	 */
	private List<HealthIssue> createIssuesList(HealthCheckResultSet results) {
		List<HealthIssue> issues = new ArrayList<HealthIssue>();
		for (HealthCheckTestResult result : results.getResults()) {
			// WARN, FAIL and UNKNOWN tests are all reported; only OK is skipped.
			if (!result.getStatus().equals(HealthCheckStatus.OK)) {
				// Each issue carries its own result's time, which can differ from the overall
				// time.
				String formattedTime = result.getDateTime().toString(dateTimeFormatter);
				issues.add(new HealthIssue(
						formattedTime, 
						result.getTest().getType().toString(), 
						result.getTest().getMessage()));
			}
		}
		return issues;
	}
}
