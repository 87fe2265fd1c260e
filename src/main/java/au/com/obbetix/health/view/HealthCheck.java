/*
 * Summary view of health, written by JAXB and XStream as a health element. It carries the time as
 * an attribute, the status string, and a list of issues inside an issues wrapper. HealthService
 * builds it from a result set and uses the two-argument constructor when the overall status is OK.
 */
package au.com.obbetix.health.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A reduced display of the health status as a convenience
 * method to view health summary    
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="health")
@XmlType(propOrder={"time", "status", "issues"})
@XStreamAlias("health")
public class HealthCheck {
	
	// XStream also writes the time as an attribute, matching the JAXB mapping.
	@XStreamAsAttribute
	@XmlAttribute(name="time")
	private String time;
	
	@XmlElement(name="status")
	private String status;
	
	@XmlElementWrapper(name = "issues")
	@XmlElement(name = "issue")
	private List<HealthIssue> issues;
	
	// JAXB needs a no-argument constructor; issues stays null here until setIssues is called.
	public HealthCheck() {
	}
	
	public HealthCheck(String time, String status) {
		// Passing a fresh empty list keeps issues non-null, so JAXB writes an empty issues wrapper
		// rather than leaving it out.
		this(time, status, new ArrayList<HealthIssue>());
	}
	
	public HealthCheck(String time, String status, List<HealthIssue> issues) {
		super();
		this.time = time;
		this.status = status;
		this.issues = issues;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<HealthIssue> getIssues() {
		return issues;
	}
	public void setIssues(List<HealthIssue> issues) {
		this.issues = issues;
	}
}
