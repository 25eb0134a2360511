package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

/**
 * The challenge answer. It is sent back as it came with the user creation requests.
 */
public class Nonce {

	@Expose(serialize = true, deserialize = true)
	private String nonce;

	public String getNonce() {
		return nonce;
	}
}
