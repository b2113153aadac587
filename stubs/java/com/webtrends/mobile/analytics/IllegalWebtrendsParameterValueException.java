/*
 * Stand-in for the analytics SDK's exception for an event parameter it refuses.
 */
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {

	public IllegalWebtrendsParameterValueException(String message) {
		super(message);
	}
}
