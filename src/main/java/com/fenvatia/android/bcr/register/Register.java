/*
 * Holds process-wide licensing state in static fields and derives a six-digit license code from
 * the device identity. init must run first: it clears the state and reads the telephony device ID.
 * Only if that ID is null does it fall back to the Wi-Fi MAC, turning Wi-Fi on to read it.
 * getDeviceId and calcLicense take the first available of device ID, MAC and, for the license, the
 * license stored in Setting. Encryption runs the SHA-1 compression steps over the chosen
 * identifier plus Product.REG_MARK, using strings of '0' and '1', and keeps part of the decimal
 * result.
 */
package com.fenvatia.android.bcr.register;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fenvatia.android.Product;
import com.fenvatia.android.bcr.other.Setting;

public class Register {
    public static final int MODE_NONE = 0x00;
    public static final int MODE_REGISTER = 0x01;
    public static final int MODE_TRY = 0x02;
	public static int mMode = MODE_NONE;
	private static boolean mRegisted = false;
	private static boolean mExpired = false;
	private static int mTryTimes = 0;
	private static long mStartTime = 0;
	private static long mCurrentTime = 0;
	private static String mDeviceId = null;
	private static String mWifiMAC = null;
	private static String mBluetoothId = null;
	/**
	 * Kept after init so getDeviceId can read the MAC later if it was not yet available during
	 * init.
	 */
	private static WifiManager wm = null;
	
	private Register() {
	}
	
	public static boolean init(Context context) {
		reset();
        
		// Get device ID
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            // Only a missing telephony service makes init fail; a null device ID with no MAC still
            // returns true.
            return false;
        } else {
            mDeviceId = tm.getDeviceId();
            if (mDeviceId == null) {
                // Get WIFI MAC.
                wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (!wm.isWifiEnabled()) {
                    wm.setWifiEnabled(true);
                }
                
                // Colons are removed, e.g. 00:11:22:33:44:55 becomes 001122334455.
                if (wm.getConnectionInfo().getMacAddress() != null)
                	mWifiMAC = wm.getConnectionInfo().getMacAddress().replaceAll(":", "");
            }
            return true;
        }
	}
	
	public static boolean isRegisted() {
		return mRegisted;
	}
	
	public static void setRegisted(boolean registed) {
		mRegisted = registed;
	}
	
	public static boolean isExpired() {
		return mExpired;
	}
	
	public static void setExpired(boolean expired) {
		mExpired = expired;
	}

    public static String getDeviceId() {
        if (mDeviceId != null) {
            return mDeviceId;
        } else if (mWifiMAC != null) {
            return mWifiMAC;
        } else if (wm != null && wm.getConnectionInfo().getMacAddress() != null) {
            mWifiMAC = wm.getConnectionInfo().getMacAddress().replaceAll(":", "");
            return mWifiMAC;
        } else {
            return null;
        }
    }

	/**
	 * Falls through device ID, then Wi-Fi MAC, then a non-empty stored license from Setting; only
	 * the first two are hashed, the stored license is returned as is, and null means none applies.
	 */
	public static String calcLicense() {
		if(mDeviceId != null){
			return Encryption(mDeviceId + Product.REG_MARK);
		}else{
			if(mWifiMAC != null)
				return Encryption(mWifiMAC + Product.REG_MARK);
            else if(Setting.getLicense().length() > 0)
                return Setting.getLicense();
            else
                return null;
		}
	}
	
	/**
	 * Leaves mWifiMAC, mBluetoothId and wm as they were, so a MAC read by an earlier init still
	 * serves as a fallback.
	 */
	protected static void reset() {
		mRegisted = false;
		mExpired = false;
		mTryTimes = 0;
		mStartTime = 0;
		mCurrentTime = 0;
		mDeviceId = null;
	}

    /**
     * Work state for Encryption lives in static fields; each call resets hashState and overwrites
     * the rest before reading them.
     */
    static int[] schedule = new int[80];
    static int[] hashState = new int[5];
    static long bitLength, padLength;
    static int workA, workB, workC, workD, workE, tempSum;
    /**
     * The four round constants and the five starting words are the standard SHA-1 values.
     */
    static int roundConstant0 = 0x5a827999;
    static int roundConstant1 = 0x6ed9eba1;
    static int roundConstant2 = 0x8f1bbcdc;
    static int roundConstant3 = 0xca62c1d6;
    static int initialA = 0x67452301;
    static int initialB = 0xefcdab89;
    static int initialC = 0x98badcfe;
    static int initialD = 0x10325476;
    static int initialE = 0xc3d2e1f0;
    static String paddedBits, bitString;
    static long currentChar;

    /**
     * Equal input always gives equal output because hashState is reset at the start of each call.
     */
    public static String Encryption(String message) {
        hashState[0] = initialA;
        hashState[1] = initialB;
        hashState[2] = initialC;
        hashState[3] = initialD;
        hashState[4] = initialE;

        //encryption start
        //padding
        StringBuffer bitBuilder = new StringBuffer("");
        StringBuffer digestBuilder = new StringBuffer("");

        char[] ch = message.toCharArray();

        // Each char becomes binary text; chars below 128 are left-padded to 8 digits, e.g. 'A'
        // (65) gives 0 then 1000001, while higher chars are written with as many digits as they
        // need, unpadded.
        for (int i = 0; i < ch.length; i++) {
            currentChar = ch[i];
            if (currentChar < 128) {
                bitBuilder.append("0");
                if (currentChar < 64) {
                    bitBuilder.append("0");
                    if (currentChar < 32) {
                        bitBuilder.append("0");
                        if (currentChar < 16) {
                            bitBuilder.append("0");
                            if (currentChar < 8) {
                                bitBuilder.append("0");
                                if (currentChar < 4) {
                                    bitBuilder.append("0");
                                    if (currentChar < 2)
                                        bitBuilder.append("0");
                                }
                            }
                        }
                    }
                }
            }

            bitBuilder.append(Long.toString(currentChar, 2));
        }

        bitLength = bitBuilder.length();
        // Pads to 448 mod 512 to leave room for the 64-bit length: 24 message bits get 424 padding
        // bits, and a remainder of exactly 448 gets 512, adding a whole block.
        padLength = bitLength % 512;
        if (padLength < 448) {
            padLength = 448 - padLength;
        } else if (padLength >= 448) {
            padLength = (512 - padLength) + 448;
        }
        //pad the last bit
        bitBuilder.append("1");
        //pad '0' to end
        for (int i = 0; i < (padLength - 1); i++) {
            bitBuilder.append("0");
        }

        //append bitstring length represented by binary
        bitString = Long.toBinaryString(bitLength);

        // Left-pads the length to 64 binary digits, so 24 ("11000") becomes 59 zeros then 11000,
        // and the total becomes a multiple of 512.
        if (bitString.length() < 64) {
            padLength = 64 - bitString.length();
            for (int i = 0; i < padLength; i++) {
                bitBuilder.append("0");
            }
        }
        bitBuilder.append(bitString);

        paddedBits = bitBuilder.toString();

        //digest loop, 512 bits per pass
        padLength = bitBuilder.length() / 512;

        for (int passIndex = 0; passIndex < padLength; passIndex++) {

            //break current 512bits to 16 chunks
            bitString = paddedBits.substring(passIndex * 512, (passIndex + 1) * 512);

            //break current 16 chunks to schedule
            for (int chunkIndex = 0; chunkIndex < 16; chunkIndex++) {
                //if current bit is signed, only compute unsigned value
                if (Integer.valueOf(bitString.substring(chunkIndex * 32, (chunkIndex * 32) + 1)) == 1) {

                    // Integer.valueOf cannot parse 32 binary digits that start with 1 as an int,
                    // so the lower 31 bits are parsed and the top bit is set with the mask; e.g. 1
                    // followed by 31 zeros yields 0x80000000.
                    schedule[chunkIndex] = Integer.valueOf(bitString.substring(chunkIndex * 32 + 1, (chunkIndex + 1) * 32), 2);
                    schedule[chunkIndex] = schedule[chunkIndex] | 0x80000000;
                } else {
                    schedule[chunkIndex] = Integer.valueOf(bitString.substring(chunkIndex * 32, (chunkIndex + 1) * 32), 2);
                }
            }
            //translate from 16 chunks to 80 chunks
            for (int index = 16; index < 80; index++) {
                // Each new word is the XOR of the words 16, 14, 8 and 3 places back, rotated left
                // by one bit.
                schedule[index] = (schedule[index - 16] ^ schedule[index - 14] ^ schedule[index - 8] ^ schedule[index - 3]) << 1 | (schedule[index - 16] ^ schedule[index - 14] ^ schedule[index - 8] ^ schedule[index - 3]) >>> 31;
            }

            //pass initialize
            workA = hashState[0];
            workB = hashState[1];
            workC = hashState[2];
            workD = hashState[3];
            workE = hashState[4];

            //pass loop
            for (int passIndex2 = 0; passIndex2 < 80; passIndex2++) {
                // Rounds 0-19 pick C or D by the bits of B, rounds 20-39 and 60-79 use parity, and
                // rounds 40-59 use majority, each with its own constant; int addition wraps modulo
                // 2^32.
                if (passIndex2 >= 0 && passIndex2 < 20) {
                    tempSum = workE + ((workB & workC) ^ ((~workB) & workD)) + (workA << 5 | (workA >>> 27)) + schedule[passIndex2] + roundConstant0;
                }
                if (passIndex2 >= 20 && passIndex2 < 40) {
                    tempSum = workE + (workB ^ workC ^ workD) + (workA << 5 | (workA >>> 27)) + schedule[passIndex2] + roundConstant1;
                }
                if (passIndex2 >= 40 && passIndex2 < 60) {
                    tempSum = workE + ((workB & workC) ^ (workB & workD) ^ (workC & workD)) + (workA << 5 | (workA >>> 27)) + schedule[passIndex2] + roundConstant2;
                }
                if (passIndex2 >= 60 && passIndex2 < 80) {
                    tempSum = workE + (workB ^ workC ^ workD) + (workA << 5 | (workA >>> 27)) + schedule[passIndex2] + roundConstant3;
                }

                workE = workD;
                workD = workC;
                // B rotated left by 30 bits.
                workC = workB << 30 | (workB >>> 2);
                workB = workA;
                workA = tempSum;
            }

            // Each block's result is added to the running state, which carries it into the next
            // block.
            hashState[0] = hashState[0] + workA;
            hashState[1] = hashState[1] + workB;
            hashState[2] = hashState[2] + workC;
            hashState[3] = hashState[3] + workD;
            hashState[4] = hashState[4] + workE;
        }

        //create sha-1 
        for (int i = 0; i < 5; i++) {
            // Negative words lose their sign bit and are written in decimal with no padding, e.g.
            // -1 becomes 2147483647.
            if (hashState[i] < 0) {
                hashState[i] = hashState[i] & 0x7fffffff;
                digestBuilder.append(Long.toString(hashState[i], 10));
            } else {
                //fill leading zero when digital length is less than 10
                if (hashState[i] < 268435456) {
                    // The number of zeros follows powers of 16 rather than decimal width: 100 is
                    // below 2^28, 2^24, 2^20, 2^16, 2^12 and 2^8, so it gets six zeros and becomes
                    // 000000100.
                    digestBuilder.append("0");
                    if (hashState[i] < 16777216) {
                        digestBuilder.append("0");
                        if (hashState[i] < 1048576) {
                            digestBuilder.append("0");
                            if (hashState[i] < 65536) {
                                digestBuilder.append("0");
                                if (hashState[i] < 4096) {
                                    digestBuilder.append("0");
                                    if (hashState[i] < 256) {
                                        digestBuilder.append("0");
                                        if (hashState[i] < 16) {
                                            digestBuilder.append("0");
                                            if (hashState[i] < 1)
                                                digestBuilder.append("0");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                digestBuilder.append(Long.toString(hashState[i], 10));
            }
        }
        //the license is six characters of the decimal digest string
        return digestBuilder.toString().substring(4, 10);
    }

}
