/*
 * Forwards each crypto call to one delegate engine and picks the cast from the static
 * LzmaDefaults.fipsMode flag, which is read again on every call rather than once at construction.
 * The delegate must be a FipsCryptoEngine while the flag is set and a DefaultCryptoEngine while it
 * is clear, or the cast throws ClassCastException. Strength, reset, key, length, generate,
 * doFinal, verify, wrap and unwrap go to whichever engine is active. In FIPS mode, update, finish,
 * process, isVerified, digest and matches throw; the padding, OAEP and strict setters do nothing;
 * and isReady reports false.
 */
package ObriLia;

/**
 * Routes each call to the FIPS engine or to the default engine, depending on
 * whether FIPS mode is on.
 */
class EngineAdapter {

    /**
     * The single engine every call goes to; only the constructor assigns it.
     */
    private CryptoEngine delegate = null;

    EngineAdapter(CryptoEngine delegate) {
        this.delegate = delegate;
    }

    /**
     * Gives subclasses and same-package code the raw delegate without the FIPS routing.
     */
    protected CryptoEngine getDelegate() {
        return this.delegate;
    }

    public void setStrength(int nStrength) {
        if (LzmaDefaults.fipsMode) {
            ((FipsCryptoEngine) this.delegate).setStrength(nStrength);
        } else {
            ((DefaultCryptoEngine) this.delegate).setStrength(nStrength);
        }
    }

    public int getStrength() {
        if (LzmaDefaults.fipsMode) {
            return ((FipsCryptoEngine) this.delegate).getStrength();
        }
        return ((DefaultCryptoEngine) this.delegate).getStrength();
    }

    public void reset() {
        if (LzmaDefaults.fipsMode) {
            ((FipsCryptoEngine) this.delegate).reset();
        } else {
            ((DefaultCryptoEngine) this.delegate).reset();
        }
    }

    public void update(byte[] buf) {
        // Fails before the cast, so in FIPS mode the caller gets UnsupportedAlgorithmException
        // instead of a ClassCastException from the FIPS delegate.
        checkNotFips();
        ((DefaultCryptoEngine) this.delegate).update(buf);
    }

    public CryptoKey generate(boolean key) throws CodecException {
        if (LzmaDefaults.fipsMode) {
            // The FIPS engine's result is cast to CryptoKey, so at run time it must be a CryptoKey
            // instance.
            return (CryptoKey) ((FipsCryptoEngine) this.delegate).generate(key);
        }
        return ((DefaultCryptoEngine) this.delegate).generate(key);
    }

    public byte[] finish(boolean withLength, boolean padding) {
        checkNotFips();
        return ((DefaultCryptoEngine) this.delegate).finish(withLength, padding);
    }

    public void process(byte[] buffer2) {
        checkNotFips();
        ((DefaultCryptoEngine) this.delegate).process(buffer2);
    }

    public boolean isReady() {
        if (LzmaDefaults.fipsMode) {
            // The FIPS engine is not asked for readiness; in FIPS mode the answer is always false.
            return false;
        }
        return ((DefaultCryptoEngine) this.delegate).isReady();
    }

    public void setPadding(boolean padding) {
        if (LzmaDefaults.fipsMode) {
            // These options exist only on the default engine; in FIPS mode the call is dropped
            // without error, unlike update or digest, which throw.
            return;
        }
        ((DefaultCryptoEngine) this.delegate).setPadding(padding);
    }

    public void setOaep(boolean useOAEP) {
        if (LzmaDefaults.fipsMode) {
            return;
        }
        ((DefaultCryptoEngine) this.delegate).setOaep(useOAEP);
    }

    public void setStrict(boolean bCheck) {
        if (LzmaDefaults.fipsMode) {
            return;
        }
        ((DefaultCryptoEngine) this.delegate).setStrict(bCheck);
    }

    /**
     * Default-engine only; in FIPS mode it throws.
     */
    public boolean isVerified() {
        checkNotFips();
        return ((DefaultCryptoEngine) this.delegate).isVerified();
    }

    public void setKey(CryptoKey key) throws CodecException {
        if (LzmaDefaults.fipsMode) {
            ((FipsCryptoEngine) this.delegate).setKey(key);
        } else {
            ((DefaultCryptoEngine) this.delegate).setKey(key);
        }
    }

    public void setLength(int nLength) {
        if (LzmaDefaults.fipsMode) {
            ((FipsCryptoEngine) this.delegate).setLength(nLength);
        } else {
            ((DefaultCryptoEngine) this.delegate).setLength(nLength);
        }
    }

    public byte[] doFinal(byte[] buf) throws CodecException {
        if (LzmaDefaults.fipsMode) {
            // The FIPS engine's doFinal and verify take one more string argument, which both calls
            // fill with the same constant.
            return ((FipsCryptoEngine) this.delegate).doFinal(buf, "");
        }
        return ((DefaultCryptoEngine) this.delegate).doFinal(buf);
    }

    public boolean verify(byte[] buf, byte[] digest) throws CodecException {
        if (LzmaDefaults.fipsMode) {
            return ((FipsCryptoEngine) this.delegate).verify(buf, "", digest);
        }
        return ((DefaultCryptoEngine) this.delegate).verify(buf, digest);
    }

    public byte[] wrap(CryptoKey key, String cipherSuite, byte[] spec,
            byte[] rand, byte[] saltStart, byte[] iv, byte[] aad)
            throws CodecException {
        if (LzmaDefaults.fipsMode) {
            // Both engines take the same seven arguments in the same order, so they are passed
            // through unchanged.
            return ((FipsCryptoEngine) this.delegate).wrap(key, cipherSuite, spec, rand,
                    saltStart, iv, aad);
        }
        return ((DefaultCryptoEngine) this.delegate).wrap(key, cipherSuite, spec, rand,
                saltStart, iv, aad);
    }

    public byte[] unwrap(CryptoKey key, int cipherMode, byte[] wrapped,
            byte[] cipherSuite, byte[] aad) throws CodecException {
        if (LzmaDefaults.fipsMode) {
            return ((FipsCryptoEngine) this.delegate).unwrap(key, cipherMode, wrapped,
                    cipherSuite, aad);
        }
        return ((DefaultCryptoEngine) this.delegate).unwrap(key, cipherMode, wrapped,
                cipherSuite, aad);
    }

    public byte[] digest(byte[] buf) throws CodecException {
        checkNotFips();
        return ((DefaultCryptoEngine) this.delegate).digest(buf);
    }

    public boolean matches(byte[] input, byte[] ref) throws CodecException {
        checkNotFips();
        return ((DefaultCryptoEngine) this.delegate).matches(input, ref);
    }

    /**
     * Throws the unchecked UnsupportedAlgorithmException, so callers of update, finish, process,
     * isVerified, digest and matches get no checked-exception warning.
     */
    void checkNotFips() {
        // The flag is read when this runs, so the check follows any later change to fipsMode.
        if (LzmaDefaults.fipsMode) {
            throw new UnsupportedAlgorithmException("FIPS does not support this algorithm.");
        }
    }
}
