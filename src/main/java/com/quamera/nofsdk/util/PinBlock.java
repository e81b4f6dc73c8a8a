package com.quamera.nofsdk.util;

public final class PinBlock {
	
	// PIN is stored as an ASCII string enclosed in a byte array.
	public byte[] buffer; 
	
	public int pinLength;
	
	// Number of keys necessary to cover the PIN length.  An 8 char PIN needs 2 keys
	public int keyBlocks;
	
	public int keyBits;
	
	/**
	 * Throws PinException for a null PIN, a length outside 4..30, or any character that is not a
	 * letter or digit.
	 */
	public PinBlock(String pPin) throws  PinException {
        setPin(pPin);
    }
	
	// Copies the given pin to a buffer and checks that the PIN is valid.
	//		-must be 4 to 30 chars in length
	//		-all characters must be alpha-numeric
	public final void setPin(String pPin) throws PinException {
        // Sized for the largest allowed PIN, 30 characters.
        byte[] strBytes = new byte[30]; 
		
		if (pPin != null) {
			pinLength = pPin.length();
		} else {
			throw new PinException("Error no : 11 - Invalid PIN String");
		}
		boolean faulty = false;
		
		if (pinLength > 30 || pinLength < 4) {
			throw new PinException("Error no : 10 - Invalid PIN length");
		}
		
		for(int index = 0; index < pinLength; index++) {
			char ch = pPin.charAt(index);
			if(Character.isLetterOrDigit(ch)) {
				strBytes[index] = (byte)ch;
			} else {
				faulty = true;
				break;
			}
		}
		
		if(faulty) {
			throw new PinException("Error no : 11 - Invalid PIN String");
		}
		
		// The block holds a control byte, a PIN length byte and the ASCII PIN,
		// padded with 0xFF up to a multiple of 8 bytes
		
		// Number of key blocks necessary to store the pin (each block is 8 bytes)
		if (pinLength <= 6) {
            keyBlocks = 1;
        } else {
            // The first block fits 6 PIN bytes after the two header bytes and each further block
            // fits 8, so 7..14 give 2 blocks, 15..22 give 3 and 23..30 give 4.
            keyBlocks = 1 + (((pinLength - 7) / 8) + 1);
        }
		
		// Holds the block count times 8, i.e. the buffer length in bytes, e.g. 2 blocks give 16.
		keyBits = keyBlocks * 8;
		
		// Get the correct number of key blocks into a buffer
		switch (keyBlocks) { 
		
		case 1 : // PIN is less than 7 characters
			buffer	= new byte[8];
			break;
		case 2 : // PIN in more than 6 chars but less than 15
			buffer	= new byte[16];
			break;
		case 3:  // PIN is more than 14 characters but less than 23
			buffer	= new byte[24];
			break;
			
		// Only 4 blocks reach here, since the PIN is at most 30 characters.
		default:
			buffer	= new byte[32];
		}
		
		// Make sure all unused bits are set to 1 
		SdkApplet.fillBytes(buffer, 0xFF);
		
		// Control field 0xC1 marks an ASCII PIN.
		buffer[0] = (byte)0xC1; 
		
		// Store the PIN length in the field and the ASCII code of the PIN in the following fields
		buffer[1] = (byte)pinLength; 
		// Casting to byte keeps only the low 8 bits, so letters outside ASCII lose their upper
		// bits.
		System.arraycopy(strBytes, 0, buffer, 2, pinLength);
	}

}
