/*
 * Carries paging data in both directions of a JSON exchange. Three fields describe the page being
 * asked for, and three more are filled only from the response. When Gson honors @Expose, only the
 * request fields are written out, while all six are read back.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

public class Paginator {
	/* Request informations */
	@Expose(serialize = true, deserialize = true)
	private final boolean descending;
	@Expose(serialize = true, deserialize = true)
	private final int indexCurrentPage;
	@Expose(serialize = true, deserialize = true)
	private final int maximumResultsPerPage;

	/* Response informations */
	@Expose(serialize = false, deserialize = true)
	private final int totalPages;
	@Expose(serialize = false, deserialize = true)
	private final int resultsCurrentPage;
	@Expose(serialize = false, deserialize = true)
	private final int totalResults;

	/**
	 * Takes the page size first and the page index second, the reverse of the other constructors.
	 * For example, new Paginator(20, 3) asks for page index 3 with up to 20 results, in ascending
	 * order.
	 */
	public Paginator(int maximumResultsPerPage, int indexCurrentPage) {
		this(false, indexCurrentPage, maximumResultsPerPage, 0, 0, 0);
	}

	/**
	 * Leaves the three response counts at 0.
	 */
	public Paginator(boolean descending, int indexCurrentPage, int maximumResultsPerPage) {
		this(descending, indexCurrentPage, maximumResultsPerPage, 0, 0, 0);
	}

	public Paginator(boolean descending, int indexCurrentPage, int maximumResultsPerPage, int totalPages, int resultsCurrentPage, int totalResults) {
		this.descending = descending;
		this.indexCurrentPage = indexCurrentPage;
		this.maximumResultsPerPage = maximumResultsPerPage;
		this.totalPages = totalPages;
		this.resultsCurrentPage = resultsCurrentPage;
		this.totalResults = totalResults;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getResultsCurrentPage() {
		return resultsCurrentPage;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public boolean isDescending() {
		return descending;
	}

	public int getIndexCurrentPage() {
		return indexCurrentPage;
	}

	public int getMaximumResultsPerPage() {
		return maximumResultsPerPage;
	}

	@Override
	public String toString() {
		return "Paginator [descending=" + descending + ", indexCurrentPage=" + indexCurrentPage + ", maximumResultsPerPage="
				+ maximumResultsPerPage + ", totalPages=" + totalPages + ", resultsCurrentPage=" + resultsCurrentPage + ", totalResults="
				+ totalResults + "]";
	}
}
