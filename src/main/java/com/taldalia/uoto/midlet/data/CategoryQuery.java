/*
 * Holds one category name and converts it to and from the record format written by
 * DataOutputStream.writeUTF, which is a two-byte big-endian length followed by the encoded bytes.
 * fromBytes returns the bare string, not a CategoryQuery. Any IOException is rethrown as
 * RuntimeException carrying only its text.
 */
package com.taldalia.uoto.midlet.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CategoryQuery {
	private String name;

	public CategoryQuery(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public byte[] toBytes() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bao);
        try{
    		dout.writeUTF(name);
        } catch(IOException ioe){
        	throw new RuntimeException(ioe.toString());
        }
        return bao.toByteArray();
	}

	public static String fromBytes(byte[] data) {
        ByteArrayInputStream bai = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bai);
        try{
    		return in.readUTF();
        } catch(IOException ioe){
        	throw new RuntimeException(ioe.toString());
        }
	}

}
