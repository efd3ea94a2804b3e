/*
 * Encodes a sequence of RdnEntry elements: each element is checked to be an RdnEntry and encoded
 * in order into a temporary buffer, which is wrapped with the collection's tag and then written to
 * the output. createElement returns a new RdnEntry for the collection to fill.
 */
package ObriLia;

class RdnSequence extends Asn1Collection {
    public RdnSequence() {
        this.tag = 49;
    }

    @Override
    protected Asn1Element createElement() {
        return new RdnEntry();
    }

    @Override
    public void encode(Asn1Buffer output) throws CodecException {
        Asn1Buffer content = new Asn1Buffer();

        for(int i = 0; i < this.elements.size(); ++i) {
            if (!(this.elements.get(i) instanceof RdnEntry)) {
                throw new CodecException(222, "Type validation error in RDNSequence." );
            }

            ((RdnEntry)this.elements.get(i)).encode(content);
        }

        content.wrapTag(this.tag);
        output.write(content.toByteArray());
    }
}
