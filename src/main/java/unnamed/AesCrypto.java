/*
 * Builds a key string once at class load and encrypts or decrypts strings under a password.
 * encrypt and decrypt each stretch the password with PBKDF2-HMAC-SHA256 over the shared salt into
 * a 256-bit AES key, then run CBC with PKCS5 padding and a sixteen-byte zero IV, carrying
 * ciphertext as Base64. Salt and IV never vary, so the same input and password always give the
 * same output, and decodeKey rebuilds the same key on every run.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class AesCrypto {
  /**
   * Initialised before salt in textual order. This works because salt is a compile-time constant,
   * so it already holds its value when encrypt reads it during this call.
   */
  private static final String key = decodeKey();
  private static final String salt = "kKN!{g;fj#lJ[A{EL'7I6gItO1E/\"iL4?70{{!!'=9)ub5h_Wsis%~PX:Jp)c]A";

  // Derives the key by chaining encryptions of a seed string with fixed passwords.
  private static String decodeKey() {
    var rp = new String[]{"~s?^GAzE@>Fll>p*LIvJRooR\"&]XK}", "bR2Dzv+m]28O!'OHY%?OBfcBRwOK:0", "{\"UQ-_D~Zo6[zgHB_A0U&?&O,X&hO?", "re3%\"%~iu-TZ/`fgS?]WM2|@^{hK[e"};
    var kp = "z+RrNEV4_hgaAG'(JuHafdsg]R>qyWGU+wla`$vwLhx_t)qf%Dx*~2M$WwFs'd%";
    // Each pass feeds the previous Base64 ciphertext in as the next plaintext, so these four
    // passwords give four nested encryptions before encryptAll adds four more.
    for (var item : rp) {
      kp = encrypt(kp, item);
    }

    return encryptAll(kp);
  }

  private static String encryptAll(String inp) {
    var rf = new String[]{"VD*=f~z-wJ1R;!%ogc^X|-{/]}LR/}4iqQ/x+g!u1.e9mPVc:G]MI_WghSY|wh%", "#t/[6&&F0S,oTCd[ti#j?w7f.:yK?2bR%MBT;}OlANZ.li1d2NMTYP)ROfWI9KR", "'&=K=MA$Lr^-[B9w:;v%0C+P&$yGb;K?0#v/B]cpwS4B4}dWRcrv@xmAnl|CT[j", "re8tXL7`!#~#qO;2reT'xW!>+/`3p1xv}bzCd4<n*d].|>g|S9c%)xi8&PfJ\"px"};
    var df = inp;
    for (var item : rf) {
      df = encrypt(df, item);
    }
    return df;
  }

  static String encrypt(String inp, String kp) {
    try {
      var iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      var ivSpec = new IvParameterSpec(iv);
      var factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      var spec = new PBEKeySpec(kp.toCharArray(), salt.getBytes(), 65536, 256);
      var tmp = factory.generateSecret(spec);
      var secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
      var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
      byte[] ciphertextBytes = cipher.doFinal(inp.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(ciphertextBytes);
    } catch (Exception e) {
      System.out.println("Error while encrypting");
    }
    return null;
  }

  static String decrypt(String inp, String kp) {
    try {
      var iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      var ivSpec = new IvParameterSpec(iv);
      var factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      var spec = new PBEKeySpec(kp.toCharArray(), salt.getBytes(), 65536, 256);
      var tmp = factory.generateSecret(spec);
      var secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
      var cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
      var plainText = cipher.doFinal(Base64.getDecoder().decode(inp));
      return new String(plainText);
    } catch (Exception e) {
      System.out.println("Error while decrypting");
    }

    return null;
  }

  static String getKey() {
    return key;
  }

}
