/*
 * Carries a day filter parsed from JSON: an id and an offset. Both are boxed, so keys missing from
 * the JSON stay null instead of becoming 0. Nothing here is marked for the database.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;

public class FilterDay {
  @Expose(serialize = false, deserialize = true)
  private Long filterDayId;
  @Expose(serialize = false, deserialize = true)
  private Integer offset;
  
  public FilterDay() {
    this(null, null);
  }
  
  public FilterDay(Long filterDayId, Integer offset) {
    this.filterDayId = filterDayId;
    this.offset = offset;
  }

  public Long getFilterDayId() {
    return filterDayId;
  }

  public void setFilterDayId(Long filterDayId) {
    this.filterDayId = filterDayId;
  }

  public Integer getOffset() {
    return offset;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }
}
