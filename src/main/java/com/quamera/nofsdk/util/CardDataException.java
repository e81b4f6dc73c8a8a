package com.quamera.nofsdk.util;

/**
 * Exception to be associated with error occurring in card data
 */
public class CardDataException extends Exception {
	public static final long serialVersionUID = -2740153767582114766L;
	
	/**
	 * Default constructor
	 * @param message Information about the error
	 */
	public CardDataException(String message){
		super(message);
	}
}
