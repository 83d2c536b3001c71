/*
 * Stands in for Android's "AndroidKeyStore" and "AndroidOpenSSL" providers under Robolectric,
 * using the JDK's own RSA and AES code. The generators put keys into static maps by alias, and
 * Store reads them back from there. install() also gives the device a fixed ANDROID_ID when it has
 * none and sets the JVM's default time zone.
 */
package com.bralador.xplat.standin;

import android.content.ContentResolver;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Device stand-in (not the maker's code): what an Android device gives the app's util/crypt
 * (RSAKeys, RSAEncryption) and that the JVM under Robolectric lacks.
 * <ul>
 *   <li>the JCA provider "AndroidKeyStore": KeyStore type "AndroidKeyStore", KeyPairGenerator "RSA"
 *   (RSAKeys) and KeyGenerator "AES" (FingerprintHelper) taking a KeyGenParameterSpec; the keys are
 *   made with the JDK's crypto and kept in memory under the spec's alias; a pair is read back as a
 *   PrivateKeyEntry whose certificate gives the public key, a secret key by getKey;</li>
 *   <li>the provider name "AndroidOpenSSL" (the device's Conscrypt) for "RSA/ECB/PKCS1Padding",
 *   which hands the work to the JVM's own RSA cipher;</li>
 *   <li>the device's ANDROID_ID (Robolectric's is null), which RSAKeys uses as the key's alias;</li>
 *   <li>the device's time zone: a phone in New York, the zone of the brokerage's days (the JVM's
 *   is the host's), so the dates the app picks at the device's midnight are New York days.</li>
 * </ul>
 * {@link #install()} registers both providers (again, for the current Robolectric sandbox), sets
 * the id when the device has none and sets the zone.
 */
public final class AndroidKeyStoreStandIn {
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String OPENSSL = "AndroidOpenSSL";

    /** The device's keys: alias to key pair (lives as long as the JVM, as a device's key store does). */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();
    /** The device's secret keys: alias to key. */
    private static final Map<String, SecretKey> SECRET_KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
    }

    /** Registers the providers and gives the device an ANDROID_ID when it has none. */
    public static synchronized void install() {
        Security.removeProvider(KEYSTORE);
        Security.removeProvider(OPENSSL);
        Security.addProvider(new KeyStoreProvider());
        Security.addProvider(new OpenSslProvider());
        ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
    }

    private static final class KeyStoreProvider extends Provider {
        KeyStoreProvider() {
            super(KEYSTORE, "1.0", "Device stand-in: Android key store in memory");
            putService(new Service(this, "KeyStore", KEYSTORE, Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
            putService(new Service(this, "KeyGenerator", "AES", SecretGenerator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new SecretGenerator();
                }
            });
        }
    }

    private static final class OpenSslProvider extends Provider {
        OpenSslProvider() {
            super(OPENSSL, "1.0", "Device stand-in: the device's RSA cipher by the JVM's");
            // This is the only service this provider offers, whereas the device's Conscrypt
            // provider also offers many other ciphers and algorithms, so asking this provider name
            // for anything else fails with NoSuchAlgorithmException.
            putService(new Service(this, "Cipher", "RSA/ECB/PKCS1Padding", RsaCipher.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new RsaCipher();
                }
            });
        }
    }

    /** KeyPairGenerator "RSA" of the key store: generateKeyPair stores the pair under the spec's alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android key store takes a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                AlgorithmParameterSpec params = spec.getAlgorithmParameterSpec();
                if (params instanceof RSAKeyGenParameterSpec) {
                    rsa.initialize(params);
                } else {
                    rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                }
                // This is an ordinary JDK pair whose private key can be read out through
                // getEncoded and used for anything, unlike Android's key store, whose keys stay
                // inside the store and are limited to the spec's purposes, paddings and
                // authentication rules.
                KeyPair pair = rsa.generateKeyPair();
                // The pair is kept only in this JVM's memory, in a map that lives as long as the
                // JVM, whereas a device's key store keeps its keys when the app restarts.
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** KeyGenerator "AES" of the key store: generateKey stores the key under the spec's alias. */
    public static final class SecretGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("the Android key store takes a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android key store takes a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
                aes.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
                SecretKey key = aes.generateKey();
                SECRET_KEYS.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** KeyStore "AndroidKeyStore": the keys made by the generators; a pair is read as PrivateKeyEntry. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair != null ? pair.getPrivate() : SECRET_KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair != null ? new Certificate[] {new KeyCertificate(pair.getPublic())} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain != null ? chain[0] : null;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = KEYS.get(alias);
            if (pair != null) {
                return new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
            }
            return SECRET_KEYS.containsKey(alias) ? new KeyStore.SecretKeyEntry(SECRET_KEYS.get(alias)) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This gives the time of the call, not the time the key was made, which is what
            // Android's key store reports.
            return engineContainsAlias(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Android's key store can import keys through setEntry and setKeyEntry, but here every
            // import throws, so keys come only from the two generators.
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made by the key store's generator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            SECRET_KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            java.util.Set<String> aliases = new java.util.HashSet<>(KEYS.keySet());
            aliases.addAll(SECRET_KEYS.keySet());
            return Collections.enumeration(aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias) || SECRET_KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size() + SECRET_KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> entry : KEYS.entrySet()) {
                if (entry.getValue().getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android key store is not written to a stream");
        }

        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
            // the device's store is always there: loading with null just opens it
        }
    }

    /** The certificate the key store keeps with a pair: it only carries the public key. */
    private static final class KeyCertificate extends Certificate {
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // This gives the public key's own encoding, not an X.509 certificate like the
            // self-signed one Android's key store keeps with a pair, and both verify methods
            // throw, so only getPublicKey is of use.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("self-made certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("self-made certificate");
        }

        @Override
        public String toString() {
            return "Android key store certificate of " + publicKey.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    /** "RSA/ECB/PKCS1Padding" of "AndroidOpenSSL": the JVM's own RSA cipher does the work. */
    public static final class RsaCipher extends CipherSpi {
        private final Cipher rsa;

        public RsaCipher() {
            try {
                rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"ECB".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException(mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException(padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return rsa.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return rsa.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected java.security.AlgorithmParameters engineGetParameters() {
            return null;
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            rsa.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            rsa.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            rsa.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return rsa.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
            return rsa.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return rsa.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return rsa.doFinal(input, offset, len, output, outputOffset);
        }
    }
}
