/*
 * Runs one of four blocking jobs chosen by mode, each taking its inputs from three untyped slots
 * whose meaning depends on the mode. Mode 0 reads a work spec's tags and spec through a
 * WorkManager Processor's database. Modes 1 and 2 take a PIV session from a Result and build a
 * PivPrivateKey for a slot; mode 2 also wraps it with the slot's certificate as a KeyStore entry.
 * Any other mode uses such a key on a payload through the session.
 */
package worker;

import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpecDao_Impl;
import androidx.work.impl.model.WorkTagDao_Impl;

import com.yubico.yubikit.core.application.BadResponseException;
import com.yubico.yubikit.core.application.Feature;
import com.yubico.yubikit.core.internal.Logger;
import com.yubico.yubikit.core.smartcard.ApduException;
import com.yubico.yubikit.core.util.Result;
import com.yubico.yubikit.core.util.Tlvs;
import com.yubico.yubikit.piv.InvalidPinException;
import com.yubico.yubikit.piv.KeyType;
import com.yubico.yubikit.piv.PivSession;
import com.yubico.yubikit.piv.Slot;
import com.yubico.yubikit.piv.SlotMetadata;
import com.yubico.yubikit.piv.jca.PivKeyStoreSpi;
import com.yubico.yubikit.piv.jca.PivPrivateKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

public final class MultiModeCallable implements Callable {
    public final int mode;
    /**
     * Expected types per mode: 0 takes Processor, ArrayList, String; 1 takes Result, Slot, char[];
     * 2 takes Result, Slot, ProtectionParameter; any other takes PivPrivateKey, Result, byte[]. A
     * mismatch throws ClassCastException inside call.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiModeCallable(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object call() throws BadResponseException, ApduException, InvalidPinException, IOException {
        int mode = this.mode;
        // Hoisted so that modes 1 and 2 can both compare key algorithms against RSA.
        KeyType.Algorithm rsa = KeyType.Algorithm.RSA;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                {
                    // collects the tags of the work and looks up its spec
                    Processor processor = (Processor) first;
                    ArrayList tags = (ArrayList) second;
                    String workSpecId = (String) third;
                    WorkDatabase workDatabase = processor.e;
                    // Tags are appended to the caller's list rather than returned, and addAll
                    // keeps any entries already there, so the list is both an input and an output.
                    tags.addAll(((WorkTagDao_Impl) workDatabase.A()).a(workSpecId));
                    return ((WorkSpecDao_Impl) workDatabase.z()).i(workSpecId);
                }
            case 1:
                {
                    Result result = (Result) first;
                    Slot slot = (Slot) second;
                    char[] pin = (char[]) third;
                    // reading the static field makes sure PivKeyStoreSpi is initialized
                    int spiState = PivKeyStoreSpi.b;
                    PivSession session = (PivSession) result.b();
                    Feature.Versioned metadataFeature = PivSession.e;
                    // Throws NullPointerException here when the Result gave no session, before
                    // metadata support is checked.
                    session.getClass();
                    PivPrivateKey key;
                    // the public key comes from the slot metadata when the session supports it, else from the certificate
                    if (metadataFeature.b(session.b)) {
                        SlotMetadata metadata = session.M(slot);
                        KeyType keyType = metadata.a;
                        LinkedHashMap map = Tlvs.a(metadata.b);
                        PublicKey publicKey;
                        try {
                            // Only RSA keys are rebuilt from the modulus and exponent entries;
                            // every other key type goes through PivSession.i0 with the entry keyed
                            // 134.
                            if (keyType.b.a == rsa) {
                                // Signum 1 reads the bytes as an unsigned magnitude, so a single
                                // byte 0x80 gives 128 rather than -128. A missing entry makes
                                // map.get return null, and this constructor then throws
                                // NullPointerException.
                                BigInteger modulus = new BigInteger(1, (byte[]) map.get(Integer.valueOf(129)));
                                BigInteger exponent = new BigInteger(1, (byte[]) map.get(Integer.valueOf(130)));
                                publicKey = KeyFactory.getInstance("RSA")
                                        .generatePublic(new RSAPublicKeySpec(modulus, exponent));
                            } else {
                                publicKey = PivSession.i0(keyType, (byte[]) map.get(134));
                            }
                        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                            // KeyFactory's checked exceptions are not in call's throws list, so
                            // they are rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        key = PivPrivateKey.a(publicKey, slot, pin);
                    } else {
                        key = PivPrivateKey.a(session.A(slot).getPublicKey(), slot, pin);
                    }
                    return key;
                }
            case 2:
                {
                    Result result = (Result) first;
                    Slot slot = (Slot) second;
                    KeyStore.ProtectionParameter parameter = (KeyStore.ProtectionParameter) third;
                    // reading the static field makes sure PivKeyStoreSpi is initialized
                    int spiState = PivKeyStoreSpi.b;
                    PivSession session = (PivSession) result.b();
                    // Unlike mode 1, the certificate is read in every case, because it becomes the
                    // only entry of the returned chain.
                    Certificate certificate = session.A(slot);
                    char[] password;
                    // A null parameter, or any type other than PasswordProtection, leaves the key
                    // without a password, since instanceof is false for null.
                    if (parameter instanceof KeyStore.PasswordProtection) {
                        password = ((KeyStore.PasswordProtection) parameter).getPassword();
                    } else {
                        password = null;
                    }
                    PivPrivateKey key;
                    if (PivSession.e.b(session.b)) {
                        SlotMetadata metadata = session.M(slot);
                        KeyType keyType = metadata.a;
                        LinkedHashMap map = Tlvs.a(metadata.b);
                        PublicKey publicKey;
                        try {
                            if (keyType.b.a == rsa) {
                                BigInteger modulus = new BigInteger(1, (byte[]) map.get(Integer.valueOf(129)));
                                BigInteger exponent = new BigInteger(1, (byte[]) map.get(Integer.valueOf(130)));
                                publicKey = KeyFactory.getInstance("RSA")
                                        .generatePublic(new RSAPublicKeySpec(modulus, exponent));
                            } else {
                                publicKey = PivSession.i0(keyType, (byte[]) map.get(134));
                            }
                        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                            throw new RuntimeException(e);
                        }
                        key = PivPrivateKey.a(publicKey, slot, password);
                    } else {
                        key = PivPrivateKey.a(certificate.getPublicKey(), slot, password);
                    }
                    return new KeyStore.PrivateKeyEntry(key, new Certificate[]{certificate});
                }
            default:
                {
                    PivPrivateKey key = (PivPrivateKey) first;
                    Result result = (Result) second;
                    byte[] payload = (byte[]) third;
                    PivSession session = (PivSession) result.b();
                    // A non-null c is passed to l0 before the k0 call; a null c skips that step.
                    char[] pin = key.c;
                    if (pin != null) {
                        session.l0(pin);
                    }
                    Slot slot = key.a;
                    KeyType keyType = key.b;
                    session.getClass();
                    KeyType.KeyParams keyParams = keyType.b;
                    // Integer division, so a size that is not a multiple of 8 rounds down.
                    int byteLength = keyParams.b / 8;
                    // fit the payload to the key size: EC payloads are truncated, short ones are left-padded with zeros
                    if (payload.length > byteLength) {
                        if (keyParams.a != KeyType.Algorithm.EC) {
                            throw new IllegalArgumentException("Payload too large for key");
                        }
                        payload = Arrays.copyOf(payload, byteLength);
                    } else if (payload.length < byteLength) {
                        byte[] padded = new byte[byteLength];
                        System.arraycopy(payload, 0, padded, byteLength - payload.length, payload.length);
                        payload = padded;
                    }
                    Logger.b(PivSession.j, "Decrypting data with key in slot {} of type {}", slot, keyType);
                    // k0 gets the fitted payload and false, and its result is returned unchanged
                    // as the call's value.
                    return session.k0(slot, keyType, payload, false);
                }
        }
    }
}
