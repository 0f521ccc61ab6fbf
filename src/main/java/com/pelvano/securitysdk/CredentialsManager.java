/*
 * Keeps one string secret encrypted in a file in the app's private files directory, using an RSA
 * key pair held in the Android key store under a fixed alias. The constructor loads the key store
 * and creates the pair if the alias is absent; saveSecret and retrieveSecret repeat that check,
 * then encrypt with the certificate's public key or decrypt with the private key. deleteSecret
 * removes both the key entry and the file. Failures are logged and swallowed, so callers get no
 * exception: retrieve returns an empty string and delete returns false.
 */
package com.pelvano.securitysdk;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Gestisce il salvataggio sicuro di dati utilizzando keystore
 */

public class CredentialsManager {

  private KeyStore keyStore;
  private Context context;

  /**
   * Used only when a new key pair is generated; changing it while the alias exists has no effect
   * until deleteSecret removes the entry.
   */
  private String X500String = "CN=AndroidDev, O=ExampleOrg";

  private static final String TAG = CredentialsManager.class.getSimpleName();

  private final static String SECRET_ALIAS = "com.pelvano.securitysdk.keystore_secret_alias";
  /**
   * Resolved against the app's files directory; each save overwrites this single file, so only one
   * secret is kept.
   */
  private final static String FILE_NAME = "kscts";

  private static final String KEYSTORE_INSTANCE_NAME = "AndroidKeyStore";
  /**
   * With the 2048-bit key built below, PKCS#1 v1.5 padding allows at most 256 - 11 = 245 plaintext
   * bytes in the one block, so a longer UTF-8 secret fails when the stream is closed.
   */
  private static final String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
  private static final String CIPHER_PROVIDER = "AndroidOpenSSL";

  public String getX500String() {
    return X500String;
  }

  public void setX500String(String x500String) {
    X500String = x500String;
  }

  /**
   * The context is assigned before createNewKeyIfNecessary because the key spec builder needs it;
   * if getInstance or load throws, keyStore or context may stay null and later calls end in the
   * generic catches.
   */
  public CredentialsManager(Context context) {
    try {
      keyStore = KeyStore.getInstance(KEYSTORE_INSTANCE_NAME);
      // The Android key store takes no input stream or password, so null is passed.
      keyStore.load(null);
      this.context = context;
      createNewKeyIfNecessary();
    } catch (KeyStoreException e) {
      Log.e(TAG, "Errore durante l'inizializzazione di credentials manager - keystore", e);
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Errore durante l'inizializzazione di credentials manager - no such algorithm", e);
    } catch (IOException e) {
      Log.e(TAG, "Errore durante l'inizializzazione di credentials manager - io", e);
    } catch (CertificateException e) {
      Log.e(TAG, "Errore durante l'inizializzazione di credentials manager - certificate", e);
    }
  }

  public void saveSecret(String secret) {
    try {
      createNewKeyIfNecessary();
      // If key creation failed, the entry is null and the following dereference throws, which the
      // generic catch logs.
      KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(SECRET_ALIAS, null);

      Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

      // FileOutputStream truncates any earlier ciphertext before the new one is written.
      CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(encryptedDataFilePath()), cipher);
      try {
        cipherOutputStream.write(secret.getBytes("UTF-8"));
      } finally {
        // Closing runs the cipher's final step, so the ciphertext only reaches the file here.
        cipherOutputStream.close();
      }
    } catch (KeyStoreException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - keystore", e);
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - no such algorithm", e);
    } catch (IOException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - io", e);
    } catch (UnrecoverableEntryException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - unrecoverable entry", e);
    } catch (InvalidKeyException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - invalid key", e);
    } catch (NoSuchPaddingException e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - no such padding", e);
    } catch (Exception e) {
      Log.e(TAG, "Errore durante il salvataggio del segreto - errore generico", e);
    }
  }

  public String retrieveSecret() {
    String ret = "";
    try {
      createNewKeyIfNecessary();
      KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(SECRET_ALIAS, null);

      Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
      CipherInputStream cin = new CipherInputStream(new FileInputStream(encryptedDataFilePath()), cipher);
      try {
        // Decryption of one 2048-bit RSA block yields at most 245 bytes, which fits this buffer.
        byte[] buf = new byte[1000];
        int pos = 0;
        int next;
        while ((next = cin.read()) != -1) {
          buf[pos++] = (byte) next;
        }

        // Only the bytes actually read are decoded; for a saved "abc", pos ends at 3.
        ret = new String(buf, 0, pos, "UTF-8");
      } finally {
        cin.close();
      }

    } catch (KeyStoreException e) {
      Log.e(TAG, "Errore durante il recupero del segreto - keystore", e);
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Errore durante il recupero del segreto - no such algorithm", e);
    } catch (IOException e) {
    } catch (UnrecoverableEntryException e) {
      Log.e(TAG, "Errore durante il recupero del segreto - unrecoverable entry", e);
    } catch (InvalidKeyException e) {
      Log.e(TAG, "Errore durante il recupero del segreto - invalid key", e);
    } catch (NoSuchPaddingException e) {
      Log.e(TAG, "Errore durante il recupero del segreto - no such padding", e);
    } catch (Exception e) {
      Log.e(TAG, "Errore durante il recupero del segreto - eccezione generica", e);
    }
    return ret;
  }

  public boolean deleteSecret(){
    try {
      // The key goes first, so if the file delete then fails the leftover ciphertext can no longer
      // be decrypted; the next save makes a fresh key.
      keyStore.deleteEntry(SECRET_ALIAS);
      File f = new File(encryptedDataFilePath());
      // Returns false when the file did not exist, even though the key entry was removed.
      return f.delete();
    } catch (KeyStoreException e) {
      Log.e(TAG, "Errore durante l'eliminazione del segreto - keystore", e);
    }catch(Exception e){
      Log.e(TAG, "Errore durante l'eliminazione del segreto - errore generico", e);
    }
    return false;
  }

  private String encryptedDataFilePath(){
    // The result is the app's files directory path followed by the separator and "kscts".
    return context.getFilesDir().getAbsolutePath() + File.separator + FILE_NAME;
  }

  private void createNewKeyIfNecessary() {
    try {

      // Throws KeyStoreException if the key store was never loaded, which the matching catch logs.
      keyStore.size();

      // Create new key if needed
      if (!keyStore.containsAlias(SECRET_ALIAS)) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid from now until one year later.
        end.add(Calendar.YEAR, 1);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
          .setAlias(SECRET_ALIAS)
          .setKeyType("RSA")
          .setKeySize(2048)
          .setSubject(new X500Principal(getX500String()))
          .setSerialNumber(BigInteger.ONE)
          .setStartDate(start.getTime())
          .setEndDate(end.getTime())
          .build();
        // Using the AndroidKeyStore provider makes generateKeyPair store the pair under the alias,
        // so its returned pair is not kept.
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpGenerator.initialize(spec);
        kpGenerator.generateKeyPair();
      }

      keyStore.size();
    } catch (NoSuchMethodError nsme) {
      Log.e(TAG, "Errore durante la creazione della nuova chiave - noSuchMethodError", nsme);
    } catch (KeyStoreException e) {
      Log.e(TAG, "Errore durante la creazione della nuova chiave - keystore", e);
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "Errore durante la creazione della nuova chiave - no such algorithm", e);
    } catch (NoSuchProviderException e) {
      Log.e(TAG, "Errore durante la creazione della nuova chiave - no such provieder", e);
    } catch (InvalidAlgorithmParameterException e) {
      Log.e(TAG, "Errore durante la creazione della nuova chiave - invalid algorithm parameter", e);
    }catch(Exception e){
      Log.e(TAG, "Errore durante la creazione della nuova chiave - errore generico", e);
    }
  }

}
