/*
 * Array type for an element of an array type; a fixed length of zero or more overrides the
 * inherited size and makes each indexed element a copy of the parent type with its index set.
 */
package ObriLia;

/**
 * ArrayType set to an element of an array.
 */

class ArrayElementType extends ArrayType {
	private ArrayType parent;

	private int fixedLength;

	protected ArrayElementType(Object p, ArrayType arrayType, int length) {
		super(p, ArrayType.Kind.Array);
		this.parent = arrayType;
		this.fixedLength = length;
	}

	/**
	 * Used only by duplicate, which then fills the fields.
	 */
	private ArrayElementType() {
	}

	@Override
	public int size() {
		return fixedLength > -1 ? fixedLength : super.size();
	}

	@Override
	public ArrayType elementAt(int i) {
		if (fixedLength > -1) {
			ArrayType rv = parent.duplicate();
			rv.index = i;
			return rv;
		} else
			return super.elementAt(i);

	}

	@Override
	public ArrayType duplicate() {
		ArrayElementType rv = new ArrayElementType();
		rv.copyFrom(this);
		rv.fixedLength = fixedLength;
		rv.parent = parent;
		return rv;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
