/*
 * Stand-in for the framework's PB2JSON: protobuf messages to and from JSON, done by protobuf-java-util's JsonFormat.
 */
package com.ralretia.util.pbjson;

import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.Reader;

public class PB2JSON {

	/** Reads the JSON as a message of the given generated class; field names may be the proto or the camel-case ones. */
	public static Message jsonToProtobuf(Class<? extends Message> type, Reader json) throws PBJSONException {
		try {
			Message.Builder builder = (Message.Builder) type.getMethod("newBuilder").invoke(null);
			JsonFormat.parser().merge(json, builder);
			return builder.build();
		}
		catch (Exception e) {
			throw new PBJSONException("Cannot read " + type.getSimpleName() + " from JSON: " + e.getMessage(), e);
		}
	}

	public static void protobufToJson(Message message, Appendable out) throws IOException {
		JsonFormat.printer().appendTo(message, out);
	}
}
