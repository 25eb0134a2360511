/*
 * Pairs a method name with a numeric version. Both fields are @Expose with deserialize=false, so
 * Gson writes them into outgoing JSON but ignores them when reading. The no-argument form yields a
 * null name and version zero.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

/**
 * Represents a certain signature
 * 
 */
public class Signature {

	@Expose(serialize = true, deserialize = false)
	private final String methodName;

	@Expose(serialize = true, deserialize = false)
	private final long version;

	public Signature() {
		this(null, 0);

	}

	public Signature(String methodName, long version) {
		super();
		this.methodName = methodName;
		this.version = version;
	}

	public String getMethodName() {
		return methodName;
	}

	public long getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "Signature [methodName=" + methodName + ", version=" + version
				+ "]";
	}

}
