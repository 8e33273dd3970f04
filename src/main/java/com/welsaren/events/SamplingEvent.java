package com.welsaren.events;

public class SamplingEvent
   extends MonitorEvent
{

	static final long serialVersionUID = 6291457L;

	private Double   value;
	private Long     sourceTimestamp;  // ms of unix epoch when the source generated the Event(It should be when the value is generated)




	/**
	 *   Default constructor
	 */
	public SamplingEvent() {}


   /**
    *  Constructor with parameters
    *
    *  @param aType
    *  @param aValue
    */
	public SamplingEvent( int aType, Double aValue )
	{
	   super( aType, null );
	   value = aValue;

	   // The timestamp must be set before generateInternalId, which calls toString on it. The
	   // default constructor leaves it null, so no id can be built from an event made that way.
	   sourceTimestamp = System.currentTimeMillis();
	   generateInternalId();
	}  // fin del constructor to use on magic numbers


   /**
    *  Constructor with MagicCode
    *
    *  @param aType
    *  @param aCode
    *  @param aValue
    */
	public SamplingEvent( int aType, String aCode, Double aValue )
	{
	   super( aType, aCode );
	   value = aValue;

	   sourceTimestamp = System.currentTimeMillis();
	   generateInternalId();
	}  // fin del constructor to use on magic numbers


@Override
public void generateInternalId()
{
	// Plain concatenation. For example, timestamp 1000, uid 7 and type 190001 give "10007190001",
	// with the type at the end.
	internalId = sourceTimestamp.toString() + uid + this.getType().toString();
}


   /**
    * @return the value
    */
   public Double getValue()
   {
      return value;
   }


   /**
    * @param value the value to set
    */
   public void setValue( Double value )
   {
      this.value = value;
   }


   /**
    * @return the sourceTimestamp
    */
   public Long getSourceTimestamp()
   {
      return sourceTimestamp;
   }


   /**
    * @param sourceTimestamp the sourceTimestamp to set
    */
   public void setSourceTimestamp( Long sourceTimestamp )
   {
      this.sourceTimestamp = sourceTimestamp;
   }


	/**
	 * Create a string representation of this class.
	 */
	@Override
	public String toString()
	{
	    String TAB   = " | ";
	    String retValue = "";

		retValue = "SamplingEvent ( "
			+ super.toString()   + TAB
			+ "value = "          + this.value        + TAB
			+ "sourceTimestamp = "+ this.sourceTimestamp + TAB
			+ " )";


		return retValue;
	}


	@Override
	public String toCodedString()
	{
	    String TAB   = "|";
	    String retValue = "";

		// The leading 1 marks a sampling event. The slot after the value is always the text null.
		retValue = "1|"
			+ super.toCodedString()   + TAB
			+ ((value != null)? value.toString() : "null") + TAB
			+ ("null")       + TAB
			+ sourceTimestamp ;


		return retValue;
	}


   /**
    * Detect if the code is a individual custom sampling event.
    */
	static public boolean isCustomSamplingEvent(Integer code)
	{
		if (code == null) return false;
		// This matches on the decimal text, so 19, 190 and 1900001 all count. Negative codes never
		// do.
		return (code.toString().startsWith("19") );
	}


   /**
    * Detect if the code is a ping response/status duration/time  sampling event.
    */
	static public boolean isPingSamplingEvent(Integer code)
	{
		if (code == null) return false;
		// Only these five codes count.
		if (code.equals (ISamplingEvtTypes.IOSEvtType.PING_HOST_1) || code.equals (ISamplingEvtTypes.IOSEvtType.PING_HOST_2) || code.equals (ISamplingEvtTypes.IOSEvtType.PING_HOST_3) || code.equals (ISamplingEvtTypes.IOSEvtType.PING_HOST_4) || code.equals (ISamplingEvtTypes.IOSEvtType.PING_HOST_5))
		   return true;
		return false;
	}



}
