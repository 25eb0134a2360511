/*
 * Maps a category to an ORMLite row keyed by its name, read and written through the customized
 * category DAO. Gson may write its three constructor fields but does not read them.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.renvilia.spotlime.database.dao.CustomizedCategoryDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedCategoryDao.class)
public class Category {

    @Expose(serialize = true, deserialize = false)
    @DatabaseField
    private final long categoryId;

    @Expose(serialize = true, deserialize = false)
    @DatabaseField
    private final String description;

    /**
     * The name, not categoryId, is the primary key, so two categories with the same name share one
     * row and categoryId values may repeat.
     */
    @Expose(serialize = true, deserialize = false)
    @DatabaseField(generatedId = false, id = true)
    private final String name;

    @DatabaseField
    private String descriptionDyg;

    public Category() {
        this(0L, null, null);
    }

    public Category(long categoryId, String description, String name) {
        this.categoryId = categoryId;
        this.description = description;
        this.name = name;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Category" +
                "{categoryId=" + categoryId +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
