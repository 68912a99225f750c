/*
 * Plain JVM tests with no Robolectric runner. The first test builds RSA certificates with Bouncy
 * Castle, stores them in an in-memory BKS key store and loads it through KeyStoreCertificates to
 * check its principal index, its issuer lookup and its public key matching. The other two tests
 * check when ViewModelStore calls onCleared and what the two EmptyDisposable constants report
 * after dispose().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/** The library calls that need no Android: the key store index, the view model store, the disposable. */
public class LibraryCallsTest {

    /**
     * 1024-bit keys are enough for the SHA256withRSA signatures made below.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * A certificate valid for one day (86400000 ms = 24 h) that names subject and issuer, carries
     * subjectKeys' public key and is signed with signer's private key; with equal names and the
     * same pair it is self-signed. System.nanoTime gives each one its own serial.
     */
    private static X509Certificate certificate(String subject, String issuer, KeyPair subjectKeys, KeyPair signer) throws Exception {
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Principal(issuer), BigInteger.valueOf(System.nanoTime()), now, new Date(now.getTime() + 86400000L),
                new X500Principal(subject), subjectKeys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
    }

    @Test
    public void keyStoreCertificatesIndexFindIssuersAndMatchKeys() throws Exception {
        // The BKS type and the "BC" provider at the getInstance call need Bouncy Castle
        // registered; addProvider does nothing if it is already present.
        Security.addProvider(new BouncyCastleProvider());
        KeyPair caKeys = keys();
        KeyPair ownKeys = keys();
        KeyPair leafKeys = keys();
        // ca signs the leaf later; own stands for a certificate whose key the store holds.
        X509Certificate ca = certificate("CN=Fire CA", "CN=Fire CA", caKeys, caKeys);
        X509Certificate own = certificate("CN=Own", "CN=Own", ownKeys, ownKeys);
        KeyStore store = KeyStore.getInstance("BKS", "BC");
        // load(null, null) creates an empty store, which setCertificateEntry needs first.
        store.load(null, null);
        store.setCertificateEntry("ca", ca);
        store.setCertificateEntry("own", own);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The constructor below must be given the same password to read these bytes back.
        store.store(bytes, "secret".toCharArray());

        KeyStoreCertificates certificates = new KeyStoreCertificates(new ByteArrayInputStream(bytes.toByteArray()), "secret");
        assertEquals(2, certificates.certificatesByPrincipal.size());
        // The index is keyed by each certificate's subject principal.
        assertEquals(ca, certificates.certificatesByPrincipal.get(ca.getSubjectX500Principal()));

        // Issuer name CN=Fire CA and a signature by caKeys, so the name lookup finds ca and the
        // signature verifies.
        X509Certificate leaf = certificate("CN=Leaf", "CN=Fire CA", leafKeys, caKeys);
        assertEquals(ca, certificates.findIssuerCertificate(leaf));
        // ca names itself as issuer, yet the result is null: a self-signed certificate gets no
        // issuer.
        assertNull("self-signed", certificates.findIssuerCertificate(ca));
        // The issuer name matches ca, but the signature was made with leafKeys, so checking it
        // with ca's key fails.
        assertNull("bad signature", certificates.findIssuerCertificate(certificate("CN=Forged", "CN=Fire CA", leafKeys, leafKeys)));
        assertNull("unknown issuer", certificates.findIssuerCertificate(certificate("CN=Other", "CN=Nobody", leafKeys, leafKeys)));

        assertTrue(certificates.matchesPublicKey(own));
        // Same name CN=Own but a different key: matching goes by public key, not by name.
        assertFalse(certificates.matchesPublicKey(certificate("CN=Own", "CN=Own", leafKeys, leafKeys)));
        assertFalse(certificates.matchesPublicKey(leaf));

        // Bytes that are not a key store: the constructor raises an AssertionError whose cause is
        // the IOException. If the constructor returned, the IllegalStateException is not an
        // AssertionError, escapes the catch and fails the test.
        try {
            new KeyStoreCertificates(new ByteArrayInputStream("not a key store".getBytes()), "secret");
            throw new IllegalStateException("loaded");
        } catch (AssertionError expected) {
            assertTrue(expected.getCause() instanceof java.io.IOException);
        }
    }

    /**
     * Counts onCleared calls, so the test can see how often the store cleared each model.
     */
    private static final class Model extends ViewModel {
        int cleared;

        @Override
        public void onCleared() {
            cleared++;
        }
    }

    @Test
    public void viewModelStoreClearsReplacedAndAllModels() {
        ViewModelStore store = new ViewModelStore();
        Model first = new Model();
        Model second = new Model();
        Model other = new Model();
        store.putViewModel("a", first);
        store.putViewModel("b", other);
        assertSame(first, store.getViewModel("a"));
        // Replacing the model under "a" clears the replaced one once.
        store.putViewModel("a", second);
        assertEquals(1, first.cleared);
        assertSame(second, store.getViewModel("a"));

        // clear() clears each model still held once; first, already replaced, stays at 1.
        store.clear();
        assertEquals(1, second.cleared);
        assertEquals(1, other.cleared);
        assertEquals(1, first.cleared);
        assertNull(store.getViewModel("a"));
        assertTrue(store.viewModels.isEmpty());
    }

    @Test
    public void emptyDisposableInstanceIsDisposedNeverIsNot() {
        // Both are disposed through the Disposable interface: INSTANCE then reports disposed,
        // while NEVER still reports not disposed.
        List<io.reactivex.disposables.Disposable> both = new ArrayList<>();
        both.add(EmptyDisposable.INSTANCE);
        both.add(EmptyDisposable.NEVER);
        both.forEach(io.reactivex.disposables.Disposable::dispose);
        assertTrue(EmptyDisposable.INSTANCE.isDisposed());
        assertFalse(EmptyDisposable.NEVER.isDisposed());
    }
}
