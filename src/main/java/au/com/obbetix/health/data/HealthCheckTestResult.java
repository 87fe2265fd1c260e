/*
 * Pairs one test with its status and the time this object was built, for field-based JAXB output.
 * The test is written as a type attribute. The time is left out of the XML and is read only
 * through getDateTime, which HealthService formats for issue listings.
 */
package au.com.obbetix.health.data;

import au.com.obbetix.epc.data.object.AbstractDataObject;
import au.com.obbetix.health.HealthCheckTests;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.joda.time.DateTime;

/**
 * Describes each sub test as part of a HealthCheckResultSet
 * returns a status and DateTime specifying when the test was generated
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement()
@XmlType(propOrder={"test","status"})
public class HealthCheckTestResult extends AbstractDataObject {
	
	@XmlTransient
	private DateTime dateTime;
	@XmlAttribute(name="type")
	private HealthCheckTests test;
	private HealthCheckStatus status;
	
	// Test and status stay null here, and with no setters only the two-argument constructor fills
	// them.
	public HealthCheckTestResult() {
		super();
		this.dateTime = new DateTime();
	}
	
	public HealthCheckTestResult(HealthCheckTests test, HealthCheckStatus status) {
		super();
		this.dateTime = new DateTime();
		this.test = test;
		this.status = status;
	}
	
	public DateTime getDateTime() { return dateTime; }
	
	public HealthCheckStatus getStatus() {
		return status;
	}
	
	public HealthCheckTests getTest() {
		return test;
	}
}
