/*
 * Pairs a session key with its encrypted bytes, copying the byte array when constructed so later
 * changes to the caller's array do not reach it.
 */
package ch.fendenix.tax.ge.pm.envoi;

import java.security.Key;

public class CryptSessionKey {

  private final Key sessionKey;
  private final byte[] encryptedKey;

  /**
   * @return the encrypted key
   */
  public byte[] getEncryptedKey() {
    return this.encryptedKey;
  }

  /**
   * @return the key
   */
  public Key getSessionKey() {
    return this.sessionKey;
  }

  /**
   * @param sessionKey
   * @param encryptedKey
   */
  public CryptSessionKey(final Key sessionKey, final byte[] encryptedKey) {
    // A null for either argument throws NullPointerException before any field is set.
    if ((null == sessionKey) || (null == encryptedKey)) {
      throw new NullPointerException("invalid null argument");
    }
    this.sessionKey = sessionKey;
    this.encryptedKey = encryptedKey.clone();
  }
}
