/*
 * Records whether an event is liked and when. There is one row per event because the event id is
 * the primary key, not a generated one. The no-argument form used by ORMLite stamps the current
 * time, and a read then replaces it with the stored time.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable
public class LikeEvent {
  @DatabaseField(id = true, generatedId = false)
  private final long eventId;
  
  @DatabaseField(canBeNull = false)
  private final boolean like;
  
  /**
   * Required column. The full constructor passes the given DateTime through unchecked, so a null
   * value makes the insert fail.
   */
  @DatabaseField(canBeNull = false, dataType = DataType.DATE_TIME)
  private final DateTime when;
  
  public LikeEvent() {
    eventId = 0l;
    like = false;
    when = DateTimeUtilities.getCurrentDateTime();
  }
  
  public LikeEvent(long eventId, boolean like, DateTime when) {
    this.eventId = eventId;
    this.like = like;
    this.when = when;
  }

  public long getEventId() {
    return eventId;
  }

  public boolean isLike() {
    return like;
  }

  public DateTime getWhen() {
    return when;
  }

  @Override
  public String toString() {
    StringBuilder toString = new StringBuilder();
    toString.append("LikeEvent [eventId="); 
    toString.append(eventId); 
    toString.append(", like="); 
    toString.append(like); 
    toString.append(", when="); 
    toString.append(when); 
    toString.append("]");
    
    return toString.toString();
  }
}
