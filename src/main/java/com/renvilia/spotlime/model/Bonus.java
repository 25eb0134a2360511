/*
 * Maps a bonus to an ORMLite row handled by the customized bonus DAO, with a database-generated
 * row id kept separate from the bonusId value. Only the consumed text can change after
 * construction.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.database.dao.CustomizedBonusDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedBonusDao.class)
public class Bonus {

    private static final String LOG_TAG = "Bonus";

    /**
     * Assigned by the database on insert; pass 0 for a new bonus so ORMLite lets the database
     * choose it.
     */
    @DatabaseField(generatedId = true)
    private final long id;

    /**
     * Plain column, not a key, so several rows may share the same bonusId.
     */
    @DatabaseField
    private final long bonusId;

    /**
     * The one non-final field. setConsumed changes only this object, and the stored row keeps the
     * old value until it is saved again through the DAO.
     */
    @DatabaseField
    private String consumed;

    @DatabaseField
    private final String description;

    @DatabaseField
    private final int expiredAfter;

    public Bonus() {
        this(0L, 0L, null, null, 0);
    }

    public Bonus(long id, long bonusId, String consumed, String description, int expiredAfter) {
        this.id = id;
        this.bonusId = bonusId;
        this.consumed = consumed;
        this.description = description;
        this.expiredAfter = expiredAfter;
    }

    public long getBonusId() {
        return bonusId;
    }

    /**
     * @return the consumed
     */
    public String getConsumed() {
        return consumed;
    }

    /**
     * @param consumed the consumed to set
     */
    public void setConsumed(String consumed) {
        this.consumed = consumed;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the expiredAfter
     */
    public int getExpiredAfter() {
        return expiredAfter;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Bonus [id=" + id + ", bonusId=" + bonusId + ", consumed="
                + consumed + ", description=" + description + ", expiredAfter="
                + expiredAfter + "]";
    }
}
