package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An event category a filter selects by name. Stored through ClientFilter; the key is categoryId.
 */
@DatabaseTable
public class CategoryOfEvent {

    @Expose(serialize = true, deserialize = true)
    @DatabaseField(generatedId = false, id = true)
    private long categoryId;

    @Expose(serialize = true, deserialize = true)
    @DatabaseField
    private String description;

    @Expose(serialize = true, deserialize = true)
    @DatabaseField
    private String name;

    public CategoryOfEvent() {
    }

    public String getName() {
        return name;
    }
}
