/*
 * Loads a BKS key store once at construction and indexes its certificates by subject principal,
 * then answers trust questions against that index. findIssuerCertificate looks up the issuer by
 * issuer principal, rejects a match with the same subject, and checks the signature with the
 * issuer's public key. matchesPublicKey compares a certificate's public key with the indexed
 * certificate of the same subject. Any load or enumeration failure is rethrown as an
 * AssertionError.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

public class KeyStoreCertificates {

    public final KeyStore keyStore;
    public final HashMap<Principal, X509Certificate> certificatesByPrincipal;

    /**
     * Creates a new set of KeyStore certificates from the given input stream. The
     * file must be in the BKS format.
     */
    public KeyStoreCertificates(InputStream keyStoreIn, String password) {
        // The store is loaded and indexed into locals before either final field is assigned;
        // loadKeyStore and indexCertificates read no fields, so calling them this early works.
        KeyStore keyStore = loadKeyStore(keyStoreIn, password);
        this.certificatesByPrincipal = indexCertificates(keyStore);
        this.keyStore = keyStore;
    }

    public final KeyStore loadKeyStore(InputStream keyStoreIn, String password) {
        try {
            KeyStore store = KeyStore.getInstance("BKS");
            BufferedInputStream bufferedIn = new BufferedInputStream(keyStoreIn);
            try {
                // Closing the buffered wrapper in finally also closes the caller's stream, whether
                // or not load succeeds.
                store.load(bufferedIn, password.toCharArray());
            } finally {
                bufferedIn.close();
            }
            return store;
        } catch (KeyStoreException e) {
            // Every checked failure from getInstance or load is wrapped unchecked, so the
            // constructor declares no exceptions.
            throw new AssertionError(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (CertificateException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the trusted certificate from which {@code certificate} was signed,
     * or null if no such certificate could be found in the key store.
     */
    public X509Certificate findIssuerCertificate(X509Certificate certificate) {
        // Lookup is by issuer name only; if the store held two certificates with that subject,
        // only the one that won in the index is tried.
        X509Certificate result = certificatesByPrincipal.get(certificate.getIssuerX500Principal());
        if (result == null) {
            return null;
        }
        // Don't allow the certificate to sign itself.
        if (result.getSubjectX500Principal().equals(certificate.getSubjectX500Principal())) {
            return null;
        }
        try {
            // verify throws on a bad signature, and any GeneralSecurityException here turns into a
            // null result.
            certificate.verify(result.getPublicKey());
            return result;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public final HashMap<Principal, X509Certificate> indexCertificates(KeyStore keyStore) {
        try {
            HashMap<Principal, X509Certificate> result = new HashMap<>();
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (certificate != null) {
                    // Aliases without a certificate are skipped; a later alias with the same
                    // subject principal replaces the earlier entry.
                    result.put(certificate.getSubjectX500Principal(), certificate);
                }
            }
            return result;
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns true if {@code certificate} is trusted, as-is.
     */
    public boolean matchesPublicKey(X509Certificate certificate) {
        X509Certificate match = certificatesByPrincipal.get(certificate.getSubjectX500Principal());
        // A subject match is not enough; the public keys must also be equal, so a different key
        // under the same name returns false.
        return match != null && match.getPublicKey().equals(certificate.getPublicKey());
    }
}
