/*
 * Collects per-test results and derives one overall status from them. Each add appends a result
 * and restamps the set's time, so getDateTime gives the time of the last addition, or of
 * construction if nothing was added. The results are written under an issues wrapper, one issue
 * element each, while the time stays out of the XML.
 */
package au.com.obbetix.health.view;

import au.com.obbetix.health.HealthCheckTests;
import au.com.obbetix.health.data.HealthCheckStatus;
import au.com.obbetix.health.data.HealthCheckTestResult;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.joda.time.DateTime;

/**
 * Provides an overall summary of recent health checks
 * <ul>
 * <li>Time health status was generated
 * <li>Overall status (OK, WARN, FAIL, UNKNOWN)
 * <li>Status of individual health checks
 * </ul>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="health")
@XmlType(propOrder={"results"})
public class HealthCheckResultSet {
	
	@XmlTransient
	private DateTime dateTime;

	@XmlElementWrapper(name = "issues")
	@XmlElement(name = "issue")
	private List<HealthCheckTestResult> results;
	
	public DateTime getDateTime() {
		return dateTime;
	}

	// Scans in list order: OK entries are skipped, any other status replaces the running value,
	// and the first FAIL stops the scan. OK, WARN, FAIL, WARN gives FAIL; OK, UNKNOWN, WARN gives
	// WARN, since the later entry overwrites; an empty list gives OK.
	public HealthCheckStatus getResult() {
		HealthCheckStatus testSetStatusResult = HealthCheckStatus.OK;
		for (HealthCheckTestResult result : results) {
			if (result.getStatus().equals(HealthCheckStatus.OK)) {
				continue;
			}

			testSetStatusResult = result.getStatus(); // set internal result to component result (WARN or FAIL)

			if (result.getStatus().equals(HealthCheckStatus.FAIL)) {
				break;
			}
		}
		
		return testSetStatusResult;
	}
	
	public List<HealthCheckTestResult> getResults() {
		return results;
	}
	
	public HealthCheckResultSet() {
		this.dateTime = new DateTime();
		this.results = new ArrayList<HealthCheckTestResult>();
	}

	public void add(HealthCheckTests test, HealthCheckStatus status) {
		add(new HealthCheckTestResult(test, status));
	}
	
	public void add(HealthCheckTestResult result) {
		results.add(result);
		dateTime = new DateTime();
	}

}
