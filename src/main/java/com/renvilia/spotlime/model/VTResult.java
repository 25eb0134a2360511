/*
 * Immutable pair joining a SellaReservationResult with the codicePrenotazione string for one
 * virtual terminal payment. The no-argument form leaves both null, and toString nests the inner
 * result's own toString.
 */
package com.renvilia.spotlime.model;

/**
 * Represents the result of a virtual terminal payment
 * 
 */
public class VTResult {
	private final SellaReservationResult sellaReservationResult;
	private final String codicePrenotazione;
	
	public VTResult() {
		this(null, null);
	}

	public VTResult(SellaReservationResult sellaReservationResult, String codicePrenotazione) {
		super();
		this.sellaReservationResult = sellaReservationResult;
		this.codicePrenotazione = codicePrenotazione;
	}

	public SellaReservationResult getSellaReservationResult() {
		return sellaReservationResult;
	}

	public String getCodicePrenotazione() {
		return codicePrenotazione;
	}

	@Override
	public String toString() {
		return "VTResult [codicePrenotazione="
				+ codicePrenotazione + ", sellaReservationResult=" + sellaReservationResult
				+ "]";
	}
	
}
