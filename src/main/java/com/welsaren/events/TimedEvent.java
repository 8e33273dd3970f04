package com.welsaren.events;

import com.welsaren.Utils;

public class TimedEvent
   extends     MonitorEvent
{

	static final long serialVersionUID = 10485761L;


	private Integer	 status;
	private Long	 duration;
	private String   threadId;          // Thread id where the Timed Event have been originated
	private String   description;
	private Long     startSourceTimestamp;   // ms of unix epoch when the source generated the Event(It should be when the value is generated)
	private Long     stopSourceTimestamp;    // ms of unix epoch when the source finalized the Event(It should be when the value is generated)
	private boolean  runnig;
	private boolean  sending;
	private boolean  sended;
    private boolean  dontSendByNet;


	/**
	 *  COPIA EL EVENTO PARA GENERAR UNO NUEVO
	 */
	public TimedEvent( TimedEvent timedEvent )
	{
		// Only these fields are copied. The description, the sending flags and the superclass
		// fields are not, and the copy is always marked as running.
		this.status         = timedEvent.status;
		this.duration       = timedEvent.duration;
		this.threadId       = timedEvent.threadId;
		this.startSourceTimestamp = timedEvent.startSourceTimestamp;
		this.stopSourceTimestamp  = timedEvent.stopSourceTimestamp;
		this.runnig         = true;
	}


	public TimedEvent ( Integer aType, String aCode )   // used with Magic numbers
	{
	   this( aType, aCode, null);
	}


	public TimedEvent ( Integer aType, String aCode, String aDescription )   // used with Magic numbers
	{
	   super( aType, aCode );
	   // Records the thread that created the event, not the one that later stops it.
	   threadId    = Long.toString( Thread.currentThread().getId() );
	   description = aDescription;
	   // Must be set before generateInternalId, which calls toString on it.
	   startSourceTimestamp = System.currentTimeMillis();
	   runnig = true;

	   // Para generar el id de un evento los datos minimos son:
	   // 1.- Codigo      (type)
	   // 2.- Timestamp   (currentTime)
	   // 3.- Ocurrence   (uid)

	   this.generateInternalId();
	}  // fin del constructor to use on magic numbers

	public TimedEvent ( Integer aType)
	{
	   super( aType, null );
	   threadId    = Long.toString( Thread.currentThread().getId() );
	   startSourceTimestamp = System.currentTimeMillis();
	   runnig      = true;

	   // Para generar el id de un evento los datos minimos son:
	   // 1.- Codigo      (type)
	   // 2.- Timestamp   (currentTime)
	   // 3.- Ocurrence   (uid)

	   this.generateInternalId();
	}


	/**
	 *  Constructor to be used when deleting events.
	 *
	 */
	public TimedEvent ( String reference )
	{
	   // The reference becomes the id unchanged. startSourceTimestamp stays null, so
	   // generateInternalId and isRunnigForMoreThan must not be called on this event, since both
	   // would throw NullPointerException.
	   internalId = reference;
	   threadId = Long.toString( Thread.currentThread().getId() );
	   stopSourceTimestamp = System.currentTimeMillis();

	   // A reference of six characters or fewer leaves the type unset. An ending that is not all
	   // digits makes Integer.valueOf throw NumberFormatException. For example, "100007102006"
	   // yields type 102006.
	   if ((reference != null) && (reference.length() > 6) )
	   {
	      // the last six characters of the reference hold the type
	      String aType = reference.substring ( reference.length() - 6 );
	      this.setType (Integer.valueOf (aType) );
	   }
	   runnig = true;
	   closing = true;
	}  // fin del constructor to use to delete one event


	/**
	 *  Da un identificador al evento cuando se crea
	 *  El campo internalId es el que lo identifica.
	 *                            (Con el timestamp de inicio, el uid y el tipo se genera el identificador)
	 */
@Override
public void generateInternalId()
{
   // Start timestamp, uid and type are concatenated, so 1000, 7 and 102006 give "10007102006". The
   // reference constructor reads the type back from the last six characters, which only works when
   // the type has six digits.
   internalId = startSourceTimestamp.toString() + uid + this.getType().toString();
}



   /**
    * @return the status
    */
   public Integer getStatus()
   {
      return status;
   }


   /**
    * @param status the status to set
    */
   public void setStatus( Integer status )
   {
      this.status = status;
   }


   /**
    * @return the duration
    */
   public Long getDuration()
   {
      return duration;
   }


   /**
    * @param duration the duration to set
    */
   public void setDuration( Long duration )
   {
      this.duration = duration;
   }


   /**
    * @return the threadId
    */
   public String getThreadId()
   {
      return threadId;
   }


   /**
    * @param threadId the threadId to set
    */
   public void setThreadId( String threadId )
   {
      this.threadId = threadId;
   }


   /**
    * @return the startSourceTimestamp
    */
   public Long getStartSourceTimestamp()
   {
      return startSourceTimestamp;
   }


   /**
    * @param startSourceTimestamp the startSourceTimestamp to set
    */
   public void setStartSourceTimestamp( Long startSourceTimestamp )
   {
      this.startSourceTimestamp = startSourceTimestamp;
   }


   /**
    * @return the stopSourceTimestamp
    */
   public Long getStopSourceTimestamp()
   {
      return stopSourceTimestamp;
   }


   /**
    * @param stopSourceTimestamp the stopSourceTimestamp to set
    */
   public void setStopSourceTimestamp( Long stopSourceTimestamp )
   {
      this.stopSourceTimestamp = stopSourceTimestamp;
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
	 * Create a string representation of this class.
	 */
	@Override
	public String toString()
	{
	    String TAB   = " | ";
	    String retValue = "";

		retValue = "TimedEvent ( "
			+ super.toString()    + TAB
			+ "status = "          + this.status       + TAB
			+ "duration = "        + this.duration     + TAB
			+ "threadId = "        + this.threadId     + TAB
			+ "startSourceTimestamp = "+ this.startSourceTimestamp + TAB
			+ "stopSourceTimestamp = "+ this.stopSourceTimestamp + TAB
			+ " )";


		return retValue;
	}



	/**
	 *   Decides if the event have been runing at time (ms)
	 */
	public synchronized boolean isRunnigForMoreThan ( long time )
	{
	   if ( ! runnig ) return false;

	   // Elapsed milliseconds since the start. The check is inclusive, so a start at 1000, a
	   // current time of 2500 and a time of 1500 give true.
	   long timeRunning = System.currentTimeMillis() - startSourceTimestamp;

	   if (runnig)
      {
         if ( timeRunning >= time )
         {
            return true;
         }
         else
         {
            return false;
         }
      }
	   else
	   {
	      return false;
	   }
	}  // fin de isRunnigForMoreThan


	@Override
	public String toCodedString()
	{
	    String TAB   = "|";
	    String retValue = "";

		// The leading 3 marks a timed event, and the slot after the superclass fields is always
		// the text null. The description is escaped the same way as in SingleEvent. Any of the
		// remaining fields that are unset, such as stopSourceTimestamp before it is given, are
		// written as null.
		retValue = "3|"
			+ super.toCodedString()      + TAB
			+ "null"                     + TAB
			+ ((description != null)? Utils.replace( description.replace ('|', ':').replace ('\r',' '), "\n", "<\\n>" ) : description)     + TAB
			+ startSourceTimestamp       + TAB
			+ stopSourceTimestamp        + TAB
            + threadId                   + TAB
            + status ;


		return retValue;
	}


   public boolean isRunnig()
   {
     // The running, sending and sended flags are read and written under the instance lock;
     // dontSendByNet is not.
     synchronized (this)
     {
       return runnig;
     }
   }


   public void setRunnig( boolean runnig )
   {
     synchronized (this)
     {
       this.runnig = runnig;
     }
   }


   public boolean isSending()
   {
     synchronized (this)
     {
        return sending;
     }
   }


   public void setSending( boolean sennding )
   {
     synchronized (this)
     {
        this.sending = sennding;
     }
   }


   public boolean isSended()
   {
     synchronized (this)
     {
        return sended;
     }
   }


   public void setSended( boolean sended )
   {
     synchronized (this)
     {
        this.sended = sended;
     }
   }


   public boolean isDontSendByNet()
   {
      return dontSendByNet;
   }


   public void setDontSendByNet( boolean dontSendByNed )
   {
      this.dontSendByNet = dontSendByNed;
   }

}
