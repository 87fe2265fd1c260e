package au.com.obbetix.health.services;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

/**
 * Answers status.json and results.json in JSON, and the .xml forms in XML, whatever the caller
 * accepts; the path is left as it is, so the {mediatype} paths still match.
 */
@PreMatching
public class MediaTypeSuffixFilter implements ContainerRequestFilter {

	@Override
	public void filter(ContainerRequestContext request) {
		String path = request.getUriInfo().getPath();
		// Only the end of the path counts: health/status.json gives JSON, and any other path keeps
		// the caller's Accept.
		String mediaType = path.endsWith(".json") ? MediaType.APPLICATION_JSON
				: path.endsWith(".xml") ? MediaType.APPLICATION_XML : null;
		if (mediaType != null) {
			// The container's own header values cannot be changed, only replaced.
			request.getHeaders().remove(HttpHeaders.ACCEPT);
			request.getHeaders().add(HttpHeaders.ACCEPT, mediaType);
		}
	}
}
