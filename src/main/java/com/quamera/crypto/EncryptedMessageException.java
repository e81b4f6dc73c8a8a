package com.quamera.crypto;

/**
 * Checked exception signalling a problem with an encrypted message.
 */
public class EncryptedMessageException extends Exception {
  /**
   * Fixed so that serialized instances stay compatible with this class.
   */
  static final long serialVersionUID = -2740153767582114766L;

  /**
   * Default Exception
   */
  public EncryptedMessageException() {
    super();
  }

  /**
   * Default Exception
   * @param message Available for retrieval with getMessage()
   */
  public EncryptedMessageException(String message) {
    super(message);
  }

}
