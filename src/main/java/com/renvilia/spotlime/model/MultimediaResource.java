/*
 * Describes one stored media item whose size, type, id and url are fixed at construction. It also
 * has two mutable links to an owning Event or ClientFilter. Those links are the only fields with
 * setters, so a resource can be created first and attached to its owner before being saved.
 */
package com.renvilia.spotlime.model;

import com.j256.ormlite.field.DatabaseField;

public class MultimediaResource {
	/**
	 * Foreign link: the column holds the event's id, and with auto refresh ORMLite loads the whole
	 * event when this resource is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Event event;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ClientFilter filter;
	@DatabaseField
	private final float contentLength;
	@DatabaseField
	private final String contentType;
	@DatabaseField(generatedId = false, id = true)
	private final long resourceId;
	@DatabaseField
	private final String resourceType;
	@DatabaseField	
	private final String url;

	public MultimediaResource() {
		this(0, null, 0, null, null);
	}

	/**
	 * Arguments run size, content type, id, resource type, url, which differs from the field
	 * order. The int id is widened to the long field.
	 */
	public MultimediaResource(float contentLength, String contentType, int resourceId, String resourceType, String url) {
		this.contentLength = contentLength;
		this.contentType = contentType;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		this.url = url;
	}

	public float getContentLength() {
		return contentLength;
	}

	public String getContentType() {
		return contentType;
	}

	public long getResourceId() {
		return resourceId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getUrl() {
		return url;
	}
    
    public Event getEvent() {
        return event;
    }
    
    public void setEvent(Event event) {
        this.event = event;
    }
    
    public ClientFilter getFilter() {
        return filter;
    }
    
    public void setFilter(ClientFilter filter) {
        this.filter = filter;
    }
    
    @Override
    public String toString() {
        return "MultimediaResource{" +
            "resourceId=" + resourceId +
            ", contentLength=" + contentLength +
            ", contentType='" + contentType + '\'' +
            ", resourceType='" + resourceType + '\'' +
            ", url='" + url + '\'' +
            ", event=" + event +
            '}';
    }
}
