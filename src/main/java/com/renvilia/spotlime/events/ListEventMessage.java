/*
 * Holds the page number, page count and text of one download progress message. The page number and
 * text can be read, while totalPages appears only in toString.
 */
package com.renvilia.spotlime.events;

/**
 * Progress of the event list download: one message for each page stored.
 */
public class ListEventMessage {

	private final int currentPage;
	private final int totalPages;
	private final String message;

	public ListEventMessage(int currentPage, int totalPages, String message) {
		this.currentPage = currentPage;
		this.totalPages = totalPages;
		this.message = message;
	}

	public int getPageNumber() {
		return currentPage;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "ListEventMessage [currentPage=" + currentPage + ", totalPages=" + totalPages + ", message=" + message + "]";
	}
}
