package com.welsaren.events;

import com.welsaren.Utils;

public class SingleEvent
   extends MonitorEvent
   implements ISingleEvtLevels
{

	static final long serialVersionUID = 8388609L;  // 2^23 + 1

	private Integer	 level;
	private String    description;
	private Long      sourceTimestamp;   // ms of unix epoch when the source generated the Event(It should be when the value is generated)




	/**
	 *   Default constructor
	 */
	public SingleEvent() {}


	public SingleEvent ( int aType, String aCode, int aLevel )   // to use with magic numbers
	{
	   super( aType, aCode );
	   level     = aLevel;

	   // Must come before generateInternalId, which calls toString on the timestamp.
	   sourceTimestamp = System.currentTimeMillis();
	   generateInternalId();
	}  // fin del constructor with MagicCode


   /**
    *  Constructor to magic numbers
    *
    *  @param type
    *  @param code
    *  @param aLevel
    *  @param aDescription
    */
	public SingleEvent ( int type, String code, int aLevel, String aDescription )   // to use with magic numbers
	{
	   super( type, code );
	   level      = aLevel;
	   description = aDescription;

	   sourceTimestamp = System.currentTimeMillis();
	   generateInternalId();
	}  // fin del constructor with MagicCode


	@Override
	public void generateInternalId()
	{
		// The layout is the timestamp, then the uid, then the type. For example, 1000, 7 and
		// 102006 give "10007102006".
		internalId = sourceTimestamp.toString() + uid + this.getType().toString();
	}


   /**
    * @return the level
    */
   public Integer getLevel()
   {
      return level;
   }


   /**
    * @param level the level to set
    */
   public void setLevel( Integer level )
   {
      this.level = level;
   }


   /**
    * @return the description
    */
   public String getDescription()
   {
      return description;
   }


   /**
    * @param description the description to set
    */
   public void setDescription( String description )
   {
      this.description = description;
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

		retValue = "SingleEvent ( "
			+ super.toString()    + TAB
			+ "level = "          + this.level           + TAB
			+ "description = "    + this.description     + TAB
			+ "sourceTimestamp = "+ this.sourceTimestamp + TAB
			+ " )";

		return retValue;
	}



	@Override
	public String toCodedString()
	{
	    String TAB   = "|";
	    String retValue = "";

		// The leading 2 marks a single event. In the description, '|' becomes ':' so it cannot
		// split a field, and '\r' becomes a space. Newlines become the text <\n>, which keeps the
		// record on one line. A null description or level is written as the text null.
		retValue = "2|"
			+ super.toCodedString()      + TAB
			+ level                      + TAB
			+ ((description != null)? Utils.replace( description.replace ('|', ':').replace ('\r',' '), "\n", "<\\n>" ) : description)     + TAB
			+ sourceTimestamp ;


		return retValue;
	}


}
