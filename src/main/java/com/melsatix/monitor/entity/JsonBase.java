/*
 * Delimiter strings and a buffer shared by the hand-written JSON builders in this package. buffer
 * starts null, so each subclass constructor must allocate it.
 */
package com.melsatix.monitor.entity;

public class JsonBase {

	StringBuilder buffer;
	String openBrace = "{";
	String closeBrace = "}";
	String quote = "\"";
	String comma = ",";
	String colon = ":";
}
