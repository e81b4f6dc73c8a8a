/*
 * Shared integer constants: RSA modulus size bounds in bits, PIN length bounds, and a customer
 * default.
 */
package com.quamera.crypto;

public interface Custom {

  /* Default customer value! */
  int customer = 0;

  int MAX_RSA_MODULUS_SIZE_IN_BITS = 2048;
  int MIN_RSA_MODULUS_SIZE_IN_BITS = 768;
  int MIN_PIN_STRING_SIZE = 4;
  int MAX_PIN_STRING_SIZE = 30;

}
