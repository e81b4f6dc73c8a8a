package com.quamera.nofsdk.util;

/**
 * Exception to be thrown when crypto error is encountered.
 *
 */
public class CryptoException extends Exception{

    /**
     * Fixed so serialized instances stay compatible while the class shape is unchanged.
     */
    public static final long serialVersionUID = -2740153767582114766L;

    /**
     * Creates the exception with the given message.
     * @param msg message of the exception
     */
    public CryptoException(String msg){
        super(msg);
    }
}
