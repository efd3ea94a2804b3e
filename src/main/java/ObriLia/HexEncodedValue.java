package ObriLia;

import java.util.Vector;

/**
  Parses and stores a typed list of hex-encoded values.
*/
class HexEncodedValue extends BaseStatement
{
  private int type;
  private Vector values = new Vector();          // of String

  /**
    Constructs an empty HexEncodedValue.
  */
   public HexEncodedValue()
   {
     super();
     this.type = 0;
   }

  /**
    Returns the HexEncodedValue type.
  */
  public int getType()
  {
    return this.type;
  }

  /**
    Sets the HexEncodedValue type.
  */
  public void setType(int type)
  {
    this.type = type;
  }

  /**
    Returns the HexEncodedValue value at the specified index.
  */
  public String getValue(int index)
  {
    return (String)values.get(index);
  }

   /**
     Return the number of HexEncodedValue values.
   */
   public int size()
   {
     return values.size();
   }

   /**
     Parses a HexEncodedValue from the specified hex string.
   */
  public void parse(String code, String hex)
  {
    boolean list = false;
    // A leading 'D' marks a comma list, and the next character is the type code. For example, "D5"
    // is a list of type 5. An empty code throws.
    if (code.charAt(0) == 'D')
    {
      list = true;
      code = code.substring(1);
    }

    setType(typeFromCode(code.charAt(0)));
    values.clear();

    if (! list)
    {
    	// Pairs are taken two characters at a time: "0aff" gives "0a" and "ff". An odd length
    	// throws on the last pair.
    	int len = hex.length();
      // parse off two at a time
      for (int loc = 0; loc < len; loc += 2)
      {
        String substr = hex.substring(loc, loc + 2);
        values.add(substr);
      }
    }
    else
    {
      // parse off comma delimited values, skipping the leading character
      String[] sragStr = PlatformUtils.split(hex.substring(1, hex.length()), ",");
      for (int ix = 0; ix < sragStr.length; ix++)
      {
        String substr = sragStr[ix].trim();
        values.add(substr);
      }
    }

  }

    /**
    Returns the value type for the specified type code character.
    */
   private int typeFromCode(char c)
   {
      // The letter codes map onto the digit types, in either case. Any other character gives 0.
      switch (c)
      {
        case '1':
          return 1;
        case '2':
          return 2;
        case '3':
          return 3;
        case '4':
          return 4;
        case '5':
          return 5;
        case '6':
          return 6;
        case '7':
          return 7;
        case 'C':
        case 'c':{
          return 5;
      }
        case 'E':
        case 'e':{
          return 1;
      }
        case 'L':
        case 'l':{
          return 6;
      }
        case 'P':
        case 'p':{
          return 2;
      }
        case 'R':
        case 'r':{
          return 3;
      }
        default:
          return 0;
      }
   }
}
