package au.com.obbetix.health.view;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One non-OK test of a health summary: when its result was made, its type and its message.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder={"time", "type", "message"})
@XStreamAlias("issue")
public class HealthIssue {
	
	// Both XStream and JAXB write the time as an attribute of the issue element, not as a child.
	@XStreamAsAttribute
	@XmlAttribute(name="time")
	private String time;
	
	// JAXB writes type before message, in propOrder's order.
	@XmlElement(name="type")
	private String type;
	
	@XmlElement(name="message")
	private String message;
	
	// The no-argument form JAXB needs.
	public HealthIssue() {
	}
	
	// Nothing is checked here; a null value leaves its element or attribute out of the output.
	public HealthIssue(String time, String type, String message) {
		this.time = time;
		this.type = type;
		this.message = message;
	}
}
