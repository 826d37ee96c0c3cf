/*
 * Defines one string-to-string operation whose implementations may fail on charset encoding or on
 * cipher padding and block size.
 */
package org.apache.thrift.protocol;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface Crypter {
	public String decrypt(String text) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException;
}
