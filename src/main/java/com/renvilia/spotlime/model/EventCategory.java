/*
 * Links one event to one category as a row of its own, so an event can belong to many categories
 * and a category can hold many events. The database generates the id on insert. Both references
 * are stored only as foreign ids, and because there is no auto-refresh, a read returns Event and
 * Category objects with only their ids set.
 */
package com.renvilia.spotlime.model;

import com.j256.ormlite.field.DatabaseField;

public class EventCategory {
  
  @DatabaseField(generatedId = true)
  private final long id;
  
  @DatabaseField(foreign = true)
  private final Event event;
  
  @DatabaseField(foreign = true)
  private final Category category;
  
  /**
   * ORMLite builds rows through this no-argument form, then fills the fields it leaves at zero and
   * null from the row.
   */
  public EventCategory() {
    this(0l, null, null);
  }
  
  public EventCategory(Event event, Category category) {
    this(0l, event, category);
  }
  
  public EventCategory(long id, Event event, Category category) {
    this.id = id;
    this.event = event;
    this.category = category;
  }

  public long getId() {
    return id;
  }

  public Event getEvent() {
    return event;
  }

  public Category getCategory() {
    return category;
  }

  @Override
  public String toString() {
    StringBuilder eventCategoryString = new StringBuilder();
    eventCategoryString.append("EventCategory{");
    eventCategoryString.append("id=");
    eventCategoryString.append(id);
    eventCategoryString.append(", event=");
    eventCategoryString.append(event);
    eventCategoryString.append(", category=");
    eventCategoryString.append(category);
    eventCategoryString.append("}");
    
    return eventCategoryString.toString();
  }
}
