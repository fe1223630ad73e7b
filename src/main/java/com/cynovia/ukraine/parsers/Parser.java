/*
 * Turns JSON bytes or text into a T. Both public parse methods log the raw input, read it into a
 * Jackson tree and hand the tree to the subclass's parse(JsonNode). On an IOException the stack
 * trace is printed and null is returned, so callers must handle a null result.
 */
package com.cynovia.ukraine.parsers;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class Parser<T> {

	public T parse(byte[] data) {

		// new String(data) uses the platform default charset only for logging; Jackson detects the
		// byte encoding on its own.
		Log.d("data", new String(data));
		ObjectMapper mapper = new ObjectMapper();
		JsonNode jsonNode;
		T results = null;
		try {
			jsonNode = mapper.readTree(data);
			results = parse(jsonNode);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;

	}

	public T parse(String data) {

		Log.d("data", data);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode jsonNode;
		T results = null;
		try {
			jsonNode = mapper.readTree(data);
			results = parse(jsonNode);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;

	}

	/**
	 * Subclasses map an already parsed tree to T; it is only reached after readTree succeeded.
	 */
	protected abstract T parse(JsonNode jsonNode);

}
