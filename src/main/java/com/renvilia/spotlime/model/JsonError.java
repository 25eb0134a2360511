/*
 * Stores an error as its own table row, holding a code, an error type and a localized text.
 * isGenUncatchedError is the only check on the code, and it treats a null code as false.
 */
package com.renvilia.spotlime.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class JsonError {
  private static final String LOG_TAG = "JsonError";
  @DatabaseField(generatedId = true)
  private final int id;
  @DatabaseField
  private final String code;
  @DatabaseField
  private final String errorType;
  @DatabaseField
  private final String localizedDescription;
  
  /**
   * Every constructor without an id starts it at -1. Because the id is generated, the database
   * assigns the real value on insert.
   */
  public JsonError() {
    this(-1, null, null, null);
  }
  
  public JsonError(String code, String errorType, String localizedDescription) {
    this(-1, code, errorType, localizedDescription);
  }
  
  public JsonError(int id, String code, String errorType, String localizedDescription) {
    this.id = id;
    this.code = code;
    this.errorType = errorType;
    this.localizedDescription = localizedDescription;
  }
  
  public String getCode() {
    return code;
  }
  
  public String getErrorType() {
    return errorType;
  }
  
  public String getLocalizedDescription() {
    return localizedDescription;
  }
  
  /**
   * Uses equals on the code, so the match is exact and case-sensitive; the code comes first in the
   * test so a null code returns false instead of throwing.
   */
  public boolean isGenUncatchedError() {
    return (code != null && code.equals("GEN_UNCATCHED_ERROR"));
  }

  @Override
  public String toString() {
    StringBuilder toString = new StringBuilder();
    toString.append("JsonError [id=");
    toString.append(id);
    toString.append(", code=");
    toString.append(code);
    toString.append(", errorType=");
    toString.append(errorType);
    toString.append(", localizedDescription=");
    toString.append(localizedDescription);
    toString.append("]");
    
    return toString.toString();
  }
}
