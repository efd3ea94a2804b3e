package ObriLia;

public class XmlAttribute extends BaseStatement {
	String name;
	String uri;
	String prefix;
	String value;
	
	public XmlAttribute(String name, String uri, String prefix, String value) {
		this.name = name;
		this.uri = uri;
		this.prefix = prefix;
		this.value = value;
	}
	
	/**
	 * An attribute with a qualified name and no namespace URI, as an Element adds it.
	 */
	public XmlAttribute(String value, String qname) {
		this(qname, "", "", value);
	}
	
	public XmlAttribute() {
		this.name = "";
		this.uri = "";
		this.prefix = "";
		this.value = "";
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getUri() {
		return this.uri;
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * A name containing a colon after its first character is compared against "prefix:name" when
	 * this attribute has a prefix; any other name is compared against the name alone.
	 */
	public boolean matchesName(String name) {
		if (name.indexOf(":") > 0 && this.prefix.length() > 0) {
			return name.equals(this.prefix+":"+this.name);
		}
		
		return name.equals(this.name);
	}
	
	/**
	 * Equality against a String matches by name, and equality against another attribute matches by
	 * uri and local name while ignoring prefix and value.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof String) {
			return matchesName((String)other);
		}
		else if (other instanceof XmlAttribute) {
			XmlAttribute otherXa = (XmlAttribute)other;
			 return (this.uri.equals(otherXa.uri) && this.name.equals(otherXa.name));
		}
		
		return super.equals(other);
	}
	
	/**
	 * The hash is derived from uri and name, so attributes that compare equal hash the same.
	 */
	@Override
	public int hashCode() {
		return 31 * this.uri.hashCode() + this.name.hashCode();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (this.prefix.length() > 0) {
			sb.append(this.prefix + ":");
		}
		// Picks single quotes when the value contains a double quote, so the quote character never
		// appears unescaped inside the value.
		int quote = (this.value.indexOf("\"") >= 0) ? '\'' : '\"';
		sb.append(this.name + "=" + (char)quote + this.value + (char)quote);
		return sb.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
