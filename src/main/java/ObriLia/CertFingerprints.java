/*
 * Holds a certificate's digests as hex text and computes each one lazily: a getter hashes the
 * source certificate's encoded bytes on its first call and caches the result. An empty string
 * means the digest has not been computed yet.
 */
package ObriLia;

class CertFingerprints {
    String label;
    String hexSum;
    String md5Hex;
    String sha1Hex;
    String sha256Hex;
    CertificateData source;
    boolean validated;

    CertFingerprints() {
        this.label = "";
        this.hexSum = "";
        this.md5Hex = "";
        this.sha1Hex = "";
        this.sha256Hex = "";
        this.source = null;
        this.validated = false;
    }

    public String getMd5() {
        // While source is null the digest stays empty and is retried on the next call. Once a
        // source is set, the hash is computed once and then reused.
        if (this.md5Hex.length() == 0 && this.source != null) {
            this.md5Hex = HashHelper.hexDigest("MD5", this.source.getEncoded());
        }
        return this.md5Hex;
    }

    public String getSha1() {
        if (this.sha1Hex.length() == 0 && this.source != null) {
            this.sha1Hex = HashHelper.hexDigest("SHA1", this.source.getEncoded());
        }
        return this.sha1Hex;
    }

    public String getSha256() {
        if (this.sha256Hex.length() == 0 && this.source != null) {
            this.sha256Hex = HashHelper.hexDigest("SHA256", this.source.getEncoded());
        }
        return this.sha256Hex;
    }
}
