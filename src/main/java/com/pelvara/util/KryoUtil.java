/*
 * Encodes an object to a byte array and back with Kryo, keeping one Kryo per thread because a Kryo
 * instance is not meant to be shared between threads.
 */
package com.pelvara.util;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.ByteArrayOutputStream;

/**
 * Kryo encoding with the object's class written before it, so a reader needs no type.
 */
public class KryoUtil {

	private static final ThreadLocal<Kryo> KRYO = new ThreadLocal<Kryo>() {
		@Override
		protected Kryo initialValue() {
			Kryo kryo = new Kryo();
			// Classes that were never registered are still accepted; their names are written into
			// the data.
			kryo.setRegistrationRequired(false);
			return kryo;
		}
	};

	public static byte[] writeObject(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Output output = new Output(bytes);
		KRYO.get().writeClassAndObject(output, object);
		// Output buffers internally, and closing flushes that buffer into the stream, so
		// toByteArray must come after it.
		output.close();
		return bytes.toByteArray();
	}

	public static Object readObject(byte[] bytes) {
		Input input = new Input(bytes);
		try {
			return KRYO.get().readClassAndObject(input);
		} finally {
			input.close();
		}
	}
}
