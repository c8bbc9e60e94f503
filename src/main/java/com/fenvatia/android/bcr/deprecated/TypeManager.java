/*
 * Converts between signed Java primitives and little-endian byte arrays, and between booleans and
 * 0/1 values; when numbers are rebuilt each byte counts as unsigned 0 to 255, and index 0 holds
 * the lowest byte.
 */
package com.fenvatia.android.bcr.deprecated;

import android.util.Log;

public class TypeManager {

	/*
	 * java无法转换的无符号类型转换
	 */
	public static short byte2Short(byte intValue) {
		// Adds 256 to a negative byte, so -1 (0xFF) becomes 255 while 127 stays 127.
		return (intValue >= 0 ? intValue : (short) (intValue + 256));
	}

	public static int byte2Int(byte intValue) {
		return byte2Short(intValue);
	}

	/**
	 * byteValue[1] is the high byte, so {0x34, 0x12} gives 0x1234; an array too short to reach
	 * index 1 throws at once, the exception is logged and 0 is returned.
	 */
	public static short byteArray2Short(byte[] byteValue) {
		short intValue = 0;
		try {
			intValue = byte2Short(byteValue[1]);
			intValue = (short) ((intValue << 8) + byte2Short(byteValue[0]));
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return intValue;
	}

	public static byte[] short2ByteArray(short value) {
		byte[] bTemp = new byte[2];
		for (int i = 0; i < bTemp.length; i++) {
			// Shifts by 0 and then 8 bits and masks each byte, so 0x1234 becomes {0x34, 0x12}.
			bTemp[i] = (byte) ((value >> ((i << 3)) & 0xFF));
		}
		return bTemp;
	}

	/**
	 * Reading starts at index 3, so an array shorter than four throws before any assignment and 0
	 * is returned.
	 */
	public static int byteArray2Int(byte[] byteValue) {
		int intValue = 0;
		try {
			intValue = byte2Int(byteValue[3]);
			intValue = (intValue << 8) + byte2Int(byteValue[2]);
			intValue = (intValue << 8) + byte2Int(byteValue[1]);
			intValue = (intValue << 8) + byte2Int(byteValue[0]);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return intValue;
	}

	public static byte[] int2ByteArray(int value) {
		byte[] bTemp = new byte[4];
		for (int i = 0; i < bTemp.length; i++) {
			bTemp[i] = (byte) ((value >> ((i << 3)) & 0xFF));
		}
		return bTemp;
	}

	public static boolean byte2Bool(byte value) {
		return value != 0;
	}

	public static byte bool2Byte(boolean value) {
		return value ? (byte) 1: (byte) 0;
	}
	
	public static boolean int2Bool(int value) {
		return value != 0;
	}

	public static int bool2Int(boolean value) {
		return value ? 1: 0;
	}

	/**
	 * Builds the value in a long, so all eight shifts keep their bits: {1,0,0,0,0,0,0,0} gives 1.
	 */
	public static long byteArray2Long(byte[] byteValue) {
		long intValue = 0;
		try {
			intValue = byte2Int(byteValue[7]);
			intValue = (intValue << 8) + byte2Int(byteValue[6]);
			intValue = (intValue << 8) + byte2Int(byteValue[5]);
			intValue = (intValue << 8) + byte2Int(byteValue[4]);
			intValue = (intValue << 8) + byte2Int(byteValue[3]);
			intValue = (intValue << 8) + byte2Int(byteValue[2]);
			intValue = (intValue << 8) + byte2Int(byteValue[1]);
			intValue = (intValue << 8) + byte2Int(byteValue[0]);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
		return intValue;
	}

	public static byte[] long2ByteArray(long value) {
		byte[] bTemp = new byte[8];
		for (int i = 0; i < bTemp.length; i++) {
			bTemp[i] = (byte) ((value >> ((i << 3)) & 0xFF));
		}
		return bTemp;
	}
}
