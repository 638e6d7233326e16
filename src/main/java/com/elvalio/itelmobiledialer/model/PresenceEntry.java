package com.elvalio.itelmobiledialer.model;

/** What the server last reported for one contact's number. */
public class PresenceEntry {
	/** The states as the server names them; presenceState is the index. */
	public static final String[] STATES = { "closed", "available", "busy", "away" };

	public int id;
	public String number;
	public int presenceState;
	public String presenceNote;
}
