/*
 * Stand-in for the device's AndroidKeyStore: the JCA provider that Android backs with its hardware
 * key store, which cannot exist on the JVM. It offers only what the app and androidx.security-crypto
 * (MasterKey, Tink's AndroidKeystoreKmsClient) call: KeyStore "AndroidKeyStore", KeyPairGenerator
 * "EC" and KeyGenerator "AES" over KeyGenParameterSpec. Keys are plain JDK keys kept in memory for
 * the JVM's life, as a device keeps them across app restarts; signing and AES/GCM use the JDK's
 * providers. Like a device without StrongBox and without a secure lock screen, it refuses
 * StrongBox-backed keys and keys that need user authentication.
 * The start and the tests call install() before the app runs, the way the device has the provider.
 */
package ru.renrolor.stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** Alias to KeyStore.PrivateKeyEntry (EC, with its self-signed certificate) or SecretKeyEntry (AES). */
    private static final Map<String, KeyStore.Entry> ENTRIES = new ConcurrentHashMap<>();

    private AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Stand-in for Android's hardware-backed key store");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * Registers the provider once. Providers are JVM-wide, while each Robolectric sandbox loads its
     * own copy of this class (and of KeyGenParameterSpec), so one from another class loader is replaced.
     */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreStandIn.class) return;
        if (present != null) Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** The JDK's provider of a service, never this one. */
    private static Provider jdk(String service) {
        for (Provider p : Security.getProviders(service)) {
            if (!NAME.equals(p.getName())) return p;
        }
        throw new ProviderException("No provider for " + service);
    }

    /**
     * Purposes, block modes, paddings, digests and randomized-encryption settings are neither kept
     * nor enforced, so any use of a key passes, unlike the device, which rejects uses the spec did
     * not authorize.
     */
    private static KeyGenParameterSpec accept(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        if (spec.isUserAuthenticationRequired()) {
            throw new InvalidAlgorithmParameterException(new IllegalStateException(
                    "Secure lock screen must be enabled to create keys requiring user authentication"));
        }
        return spec;
    }

    private static void checkStrongBox(KeyGenParameterSpec spec) {
        if (spec == null) throw new IllegalStateException("Not initialized");
        if (spec.isStrongBoxBacked()) throw new StrongBoxUnavailableException("No StrongBox on this device");
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = accept(params);
        }

        @Override
        public KeyPair generateKeyPair() {
            checkStrongBox(spec);
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", jdk("KeyPairGenerator.EC"));
                if (spec.getAlgorithmParameterSpec() != null) generator.initialize(spec.getAlgorithmParameterSpec());
                else if (spec.getKeySize() > 0) generator.initialize(spec.getKeySize());
                else generator.initialize(new ECGenParameterSpec("secp256r1"));
                // The pair holds plain JDK keys whose private key exports its bytes, while a
                // device key's getEncoded returns null.
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(spec.getKeystoreAlias(),
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {selfSigned(pair, spec)}));
                return pair;
            } catch (Exception e) {
                throw new ProviderException("Failed to generate key pair", e);
            }
        }

        /** The certificate a device makes for a new key: subject, serial and dates from the spec. */
        private static Certificate selfSigned(KeyPair pair, KeyGenParameterSpec spec) throws Exception {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
            X500Name name = X500Name.getInstance(spec.getCertificateSubject().getEncoded());
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            tbs.setSerialNumber(new ASN1Integer(spec.getCertificateSerialNumber()));
            tbs.setIssuer(name);
            tbs.setSubject(name);
            tbs.setStartDate(new Time(spec.getCertificateNotBefore()));
            tbs.setEndDate(new Time(spec.getCertificateNotAfter()));
            tbs.setSignature(algorithm);
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
            TBSCertificate body = tbs.generateTBSCertificate();
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(pair.getPrivate());
            signer.update(body.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(body);
            certificate.add(algorithm);
            certificate.add(new DERBitString(signer.sign()));
            byte[] der = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
            return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            KeyGenParameterSpec accepted = accept(params);
            int bits = accepted.getKeySize() > 0 ? accepted.getKeySize() : 256;
            if (bits != 128 && bits != 192 && bits != 256) {
                throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + bits);
            }
            spec = accepted;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            checkStrongBox(spec);
            // A plain SecretKeySpec, so the raw key bytes can be read, unlike a device key, whose
            // getEncoded returns null.
            byte[] raw = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            new SecureRandom().nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key));
            return key;
        }
    }

    /** The key store view: loading needs no data, and entries are made only by the generators. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            if (entry instanceof KeyStore.PrivateKeyEntry) return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            if (entry instanceof KeyStore.SecretKeyEntry) return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.Entry entry = ENTRIES.get(alias);
            return entry instanceof KeyStore.PrivateKeyEntry ? ((KeyStore.PrivateKeyEntry) entry).getCertificateChain() : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return ENTRIES.get(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Always null here, while the device records when each key was made.
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            for (String alias : ENTRIES.keySet()) {
                if (certificate.equals(engineGetCertificate(alias))) return alias;
            }
            return null;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("AndroidKeyStore loads from no stream");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore cannot be stored");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Importing keys or certificates always fails here, while the device imports keys
            // given with KeyProtection and stores trusted certificates.
            throw new KeyStoreException("Keys are made by the stand-in's generators only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made by the stand-in's generators only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) throws KeyStoreException {
            throw new KeyStoreException("Keys are made by the stand-in's generators only");
        }
    }
}
