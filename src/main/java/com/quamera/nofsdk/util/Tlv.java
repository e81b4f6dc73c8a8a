/*
 * Holds one BER-TLV data object as an EmvTag plus raw value bytes, and converts it to and from its
 * encoded form. parse wraps decode to read one object from a byte stream: a one- or two-byte tag,
 * a length, then the value. encode goes the other way and returns the object as a hex string. Read
 * shortfalls are logged with code TLV0001 rather than thrown. Any exception escaping decode,
 * including one from an unknown tag, makes parse return null.
 */
package com.quamera.nofsdk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Tlv {
    public EmvTag tag;
    public byte[] data;

    /**
     * constructs an empty TLV, filled by decode.
     * */
    public Tlv() {
    }

    /**
     * constructs TLV snapshot based on TLV
     * @param tlv
     * */
    public Tlv(Tlv tlv) {
        this.tag = tlv.tag;
        byte[] byteArray = tlv.getData();
        if(byteArray != null) {
            // The value array is copied, so changing this snapshot's data does not change the
            // source; tag is an enum constant and is shared.
            this.data = new byte[byteArray.length];
            System.arraycopy(byteArray, 0, data, 0, byteArray.length);
        }
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Get data byte array in hex string format (without separator)
     * @return String
     */
    public String getDataHex() {
        String result = "";
        if(data != null) {
            result = SharedPrefs.toHexString(data);
        }
        return result;
    }

    /**
     * Encode the object in hex string format (without separator)
     * @return String
     */
    public String encode() {
        StringBuffer sb = new StringBuffer();
        // tag and data must both be set; encode reads both without null checks.
        String id = tag.hexCode;

        //calculate length
        int length = data.length;
        int lenBytes = 0;
        // Lengths up to 127 use a single length byte. Above that, a prefix 81, 82 or 83 is
        // followed by the length digits. Example: 200 data bytes give "81" + "c8", and 300 give
        // "82" + "012c"; Integer.toHexString produces lowercase digits.
        if(length <= 127) {
            lenBytes = 0;
        } else if(length <= 255) {
            lenBytes = 1;
        } else if(length <= 65535) {
            lenBytes = 2;
        } else if(length <= 1677715) {
            lenBytes = 3;
        }

        String lenHex = null;
        switch (lenBytes) {
            case 0:
                lenHex = padHex(Integer.toHexString(length));
                break;
            case 1:
                lenHex = "81" + padHex(Integer.toHexString(length));
                break;
            case 2:
                lenHex = "82" + padHex(Integer.toHexString(length));
                break;
            case 3:
                lenHex = "83" + padHex(Integer.toHexString(length));
                break;
            case 4:
                lenHex = "84" + padHex(Integer.toHexString(length));
                break;
            default:
                lenHex = "";
        }

        String encoded = sb.append(id)
                .append(lenHex)
                .append(SharedPrefs.toHexString(this.data))
                .toString();
        return encoded;
    }

    /**
     * Pad hex string if it's not even
     * @param hex
     * @return String
     */
    public static String padHex(String hex) {
        // Adds a single zero only when the digit count is odd, so "5" becomes "05" and "12c"
        // becomes "012c"; it never widens to a fixed byte count.
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    @Override
    public String toString() {
        String sb = "TLV{" + "id=" + tag.hexCode +
                "[" + tag.description + "]" +
                ", data=" + SharedPrefs.toHexString(this.data) +
                '}';
        return sb;
    }

    /**
     * TLV Factory Method
     * @param bais
     *      ByteArrayInputStream
     * @return Tlv
     */
    public static Tlv parse(ByteArrayInputStream bais) {
        // An exhausted stream gives null, the same as a failed decode, so null marks both the end
        // of input and an unreadable object.
        if(bais.available() == 0) return null;
        Tlv tlv = new Tlv();
        try {
            tlv.decode(bais);
        } catch (Exception ex) {
            tlv = null;
        }
        return tlv;
    }

    /**
     * Decode ByteArrayInputStream into this Tlv.
     * @param bais
     *      ByteArrayInputStream
     */
    public final void decode(ByteArrayInputStream bais) {
        byte[] byteArray = new byte[1]; //1-byte array
        byte[] secondByte = new byte[1];
        int read = 0;

        try {
            read = bais.read(byteArray);
            if(read != 1) {
                Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 1)");
            }
            // When the low five bits of the first byte are all set, a second tag byte follows,
            // e.g. 9F then 02, and the two bytes' hex is joined for the lookup. Tags longer than
            // two bytes are not read.
            if((byteArray[0] & 0x1F) == 0x1F) {
                read = bais.read(secondByte);
                if(read != 1) {
                    Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 1)");
                }
                //prepare Tlv object
                tag = EmvTag.fromHexCode(SharedPrefs.toHexString(byteArray) + SharedPrefs.toHexString(secondByte));
            } else {
                //prepare Tlv object
                tag = EmvTag.fromHexCode(SharedPrefs.toHexString(byteArray));
            }

            int dataLen = 0x0;
            read = bais.read(byteArray);
            if(read != 1) {
                Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 1)");
            }
            // High bit clear: this byte is itself the length, 0 to 127.
            if((byteArray[0] & 0x80) == 0) {
                dataLen = byteArray[0];
            } else if((byteArray[0] & 0x81) == 0x81) {
                read = bais.read(byteArray);
                if(read != 0) {
                    Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 0)");
                }
                dataLen = byteArray[0] & 0xFF;
            } else if((byteArray[0] & 0x82) == 0x82) {
                read = bais.read(byteArray);
                if(read != 1) {
                    Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 1)");
                }
                read = bais.read(secondByte);
                if(read != 1) {
                    Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", 1)");
                }
                String byteStr = SharedPrefs.toHexByte(byteArray[0]);
                String byteStr2 = SharedPrefs.toHexByte(secondByte[0]);
                dataLen = Integer.parseInt(byteStr+byteStr2, 16);
            }
            // re-resolve the tag; an unknown tag fails here and parse() returns null
            tag = EmvTag.fromHexCode(tag.hexCode);

            // A short read is only logged; the array keeps zeros past the bytes actually read, and
            // the stream is left just after what was read.
            byte[] value = new byte[dataLen];
            this.data = value;
            read = bais.read(value);
            if(read != dataLen) {
                Logger.error("com.quamera.nofsdk.o.i", "TLV0001"+"( "+read+", "+dataLen+")");
            }
        } catch (IOException e) {
        }
    }
}
