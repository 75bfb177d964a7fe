/*
 * Converts string arrays to and from a length-prefixed byte format. Each string is written as a
 * 4-byte big-endian length followed by its UTF-8 bytes. There is no count or terminator, so
 * decodeStrings reads entries until the input runs out.
 */
package com.tencent.gqq2010.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Tools {	
	
	/**
	 * 将List中的字符串集合 转换成 byte字节数组发送
	 * @param strings 字符串集合
	 * @return byte字节数组
	 */
	public static byte[] encodeList(List strings){
		String[] lists = new String[strings.size()];
		for(int i=0;i<strings.size();i++){
			lists[i] = (String) strings.get(i);
		}
		return encodeStrings(lists);
	}	
	
	/**
	 * 将字符串数组编码成字节数组发送 其中：int字节数+data字节数组
	 * 
	 * @param strings 	待编码发送的字符串集合
	 * @return 			编码成功后的字节数组
	 */
	public static byte[] encodeStrings(String[] strings) {
		byte[] retval = null;
		if (strings != null) {
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

			try {
				for (int i = 0; i < strings.length; i++) {

					byte[] data;
					try {
						data = strings[i].getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						data = strings[i].getBytes();
					}

					dataOutputStream.writeInt(data.length);
					dataOutputStream.write(data);
				}

				dataOutputStream.flush();

				retval = byteOutputStream.toByteArray();

				dataOutputStream.close();

				byteOutputStream.close();

			} catch (IOException e) {
				retval = null;
			}
		}

		return retval;
	}
	
	
	/**
	 * 将字节转换成java.lang.String[]字符串数组
	 * 
	 * @param encodedData 字节数组
	 * @return 字符串数组
	 */
	public static String[] decodeStrings(byte[] encodedData) {
		ArrayList strings = new ArrayList();

		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
				encodedData);
		DataInputStream dataInputStream = new DataInputStream(byteInputStream);

		String[] retval = null;

		try {
			while (dataInputStream.available() > 0) {
				int length = dataInputStream.readInt();

				// 防止非法数据造成内存溢出
				if (length < 0 || length > dataInputStream.available()) {
					return null;
				}

				byte[] strBytes = new byte[length];
				dataInputStream.read(strBytes);

				String s;
				try {
					s = new String(strBytes, "utf-8");
				} catch (UnsupportedEncodingException e) {
					s = new String(strBytes);
				}
				strings.add(s);
			}

			retval = new String[strings.size()];
			retval = (String[]) strings.toArray(retval);

		} catch (IOException e) {
			;
		}

		return retval;
	}
	
	
}
