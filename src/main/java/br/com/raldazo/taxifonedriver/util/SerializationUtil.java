/*
 * Converts objects to and from Java serialization bytes and wraps those bytes as Base64 text.
 * toString feeds toByteArray and fromString feeds fromByteArray, so text made by one is read back
 * only by the other.
 */
package br.com.raldazo.taxifonedriver.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtil {

	public static byte[] toByteArray(Object object) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(object);
		// Closing flushes the stream's buffered data; reading the byte array before this could
		// give an incomplete stream.
		objectOutputStream.close();
		
		return byteArrayOutputStream.toByteArray();
	}
	
	public static Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		Object object = objectInputStream.readObject();
		objectInputStream.close();
		return object;
	}
	
	public static String toString(Serializable obj) throws IOException {
		byte[] byteArray = toByteArray(obj);
		// Base64.DEFAULT wraps long output with line breaks, which decoding with the same flag
		// accepts.
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}
	
	public static Object fromString(String s) throws IOException, ClassNotFoundException {
		byte[] byteArray = Base64.decode(s, Base64.DEFAULT);
		return fromByteArray(byteArray);
	}
	
}
