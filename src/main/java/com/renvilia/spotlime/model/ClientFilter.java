/*
 * Describes a filter that arrives as JSON and is stored with ORMLite through the customized client
 * filter DAO. Gson fills the raw fields, including the nested day, category and image objects
 * handled by JsonObjectDeserializer. The derived startDateTime, endDateTime and offset fields are
 * marked so Gson does not fill them. A caller has to run generateDateTimes and generateOffset
 * after parsing and before saving for those derived columns to hold values. The day object itself
 * has no database column, so once stored only its offset survives.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.database.dao.CustomizedClientFilterDao;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = CustomizedClientFilterDao.class)
public class ClientFilter {

    /**
     * Filter kinds; nothing in this class stores or reads one, so callers map values to these
     * themselves.
     */
    public enum Type {
        EVENT_CATEGORY, VENUE_CATEGORY, OFFSET, WEEKEND, DATE_RANGE;
    }

    public enum OrderingType {
        TRENDING, PRICE, DISTANCE, TIME;
    }

    /**
     * The weekendType field holds a String, not this enum, so converting between them is left to
     * callers.
     */
    public enum WeekendType {
        FSS, SS;
    }

    /**
     * Primary key supplied by the JSON, not generated, so the same filter id always addresses the
     * same row.
     */
    @Expose(serialize = false, deserialize = true)
    @DatabaseField(generatedId=false,id=true)
    private Integer filterId;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private String name;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private String description;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private String weekendType;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Integer ordering;

    /**
     * Has no database column. It is only kept in memory after parsing, and generateOffset copies
     * its offset into offset.
     */
    @Expose(serialize = false, deserialize = true)
    @JsonAdapter(value = JsonObjectDeserializer.class)
    private FilterDay days;

    /**
     * Stored as a reference column. foreignAutoCreate inserts the category object when the filter
     * is created if that object has no id yet, and foreignAutoRefresh loads it back on query.
     */
    @Expose(serialize = false, deserialize = true)
    @JsonAdapter(value = JsonObjectDeserializer.class)
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CategoryOfEvent categoriesOfEvent;

    @Expose(serialize = false, deserialize = true)
    @JsonAdapter(value = JsonObjectDeserializer.class)
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CategoryOfVenue categoriesOfVenue;
    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Boolean active;

    /**
     * Text as received. generateDateTimes turns it, together with endDate, into startDateTime and
     * endDateTime through DateTimeUtilities.
     */
    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private String startDate;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private String endDate;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Integer profileId;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Boolean priceOrdering;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Boolean distanceOrdering;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Boolean timeOrdering;

    @Expose(serialize = false, deserialize = true)
    @DatabaseField
    private Integer mainCategoryPosition;

    /**
     * Excluded from Gson in both directions, so it stays null after parsing until
     * generateDateTimes sets it or the setter is called.
     */
    @Expose(serialize = false, deserialize = false)
    @DatabaseField(dataType = DataType.DATE_TIME)
    private DateTime startDateTime;

    @Expose(serialize = false, deserialize = false)
    @DatabaseField(dataType = DataType.DATE_TIME)
    private DateTime endDateTime;

    /**
     * Also excluded from Gson; only generateOffset or setOffset fill it, and otherwise it stays
     * null.
     */
    @Expose(serialize = false, deserialize = false)
    @DatabaseField
    private Integer offset;

    /**
     * foreignAutoRefresh loads the image on query. maxForeignAutoRefreshLevel 4 lets references
     * nested inside the resource be refreshed up to four levels deep instead of ORMLite's smaller
     * default.
     */
    @Expose(serialize = false, deserialize = true)
    @JsonAdapter(value = JsonObjectDeserializer.class)
    @DatabaseField(foreign = true, foreignAutoRefresh = true,maxForeignAutoRefreshLevel = 4)
    private MultimediaResource imageIcon;

    @Expose(serialize = false, deserialize = true)
    @JsonAdapter(value = JsonObjectDeserializer.class)
    @DatabaseField(foreign = true, foreignAutoRefresh = true,maxForeignAutoRefreshLevel = 4)
    private MultimediaResource imagePicture;

    /**
     * All eighteen arguments are null: ORMLite and Gson build the object here and then set fields
     * by reflection.
     */
    public ClientFilter() {
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Takes every JSON-backed field but none of the three derived ones, so a filter built here
     * still needs the generate methods before its date and offset columns are set.
     */
    public ClientFilter(Integer filterId, String name, String description, String weekendType,
                        Integer ordering, FilterDay days, CategoryOfEvent categoriesOfEvent, CategoryOfVenue categoriesOfVenue,
                        Boolean active, String startDate, String endDate, Integer profileId, Boolean priceOrdering,
                        Boolean distanceOrdering, Boolean timeOrdering, Integer mainCategoryPosition,
                        MultimediaResource imageIcon, MultimediaResource imagePicture) {
        this.filterId = filterId;
        this.name = name;
        this.description = description;
        this.weekendType = weekendType;
        this.ordering = ordering;
        this.days = days;
        this.categoriesOfEvent = categoriesOfEvent;
        this.categoriesOfVenue = categoriesOfVenue;
        this.active = active;
        this.startDate = startDate;
        this.endDate = endDate;
        this.profileId = profileId;
        this.priceOrdering = priceOrdering;
        this.distanceOrdering = distanceOrdering;
        this.timeOrdering = timeOrdering;
        this.mainCategoryPosition = mainCategoryPosition;
        this.imageIcon = imageIcon;
        this.imagePicture = imagePicture;
    }

    //generate the datetimes from startDate and endDate
    public void generateDateTimes() {
        // Both strings must be present; if either is null, neither DateTime is touched and earlier
        // values remain. For example, startDate set with endDate null leaves startDateTime as it
        // was, which is null for a freshly parsed filter.
        if (startDate!=null && endDate!=null) {
            this.startDateTime = DateTimeUtilities.convertFromISO8601ToDateTime(startDate);
            this.endDateTime = DateTimeUtilities.convertFromISO8601ToDateTime(endDate);
        }
    }

    //generate the offset from the filter days
    public void generateOffset() {
        // Two null checks: a filter without days, or with days that have no offset, keeps offset
        // unchanged. If days reports an offset of 3, offset becomes 3 and is saved with the row.
        if (days != null) {
            if (days.getOffset() != null)
                offset = days.getOffset();
        }
    }

    public Integer getFilterId() {
        return filterId;
    }

    public void setFilterId(Integer filterId) {
        this.filterId = filterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeekendType() {
        return weekendType;
    }

    public void setWeekendType(String weekendType) {
        this.weekendType = weekendType;
    }

    public Integer getOrdering() {
        return ordering;
    }

    public void setOrdering(Integer ordering) {
        this.ordering = ordering;
    }

    public FilterDay getDays() {
        return days;
    }

    public void setDays(FilterDay days) {
        this.days = days;
    }

    public CategoryOfEvent getCategoriesOfEvent() {
        return categoriesOfEvent;
    }

    public void setCategoriesOfEvent(CategoryOfEvent categoriesOfEvent) {
        this.categoriesOfEvent = categoriesOfEvent;
    }

    public CategoryOfVenue getCategoriesOfVenue() {
        return categoriesOfVenue;
    }

    public void setCategoriesOfVenue(CategoryOfVenue categoriesOfVenue) {
        this.categoriesOfVenue = categoriesOfVenue;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    public Boolean getPriceOrdering() {
        return priceOrdering;
    }

    public void setPriceOrdering(Boolean priceOrdering) {
        this.priceOrdering = priceOrdering;
    }

    public Boolean getDistanceOrdering() {
        return distanceOrdering;
    }

    public void setDistanceOrdering(Boolean distanceOrdering) {
        this.distanceOrdering = distanceOrdering;
    }

    public Boolean getTimeOrdering() {
        return timeOrdering;
    }

    public void setTimeOrdering(Boolean timeOrdering) {
        this.timeOrdering = timeOrdering;
    }

    public Integer getMainCategoryPosition() {
        return mainCategoryPosition;
    }

    public void setMainCategoryPosition(Integer mainCategoryPosition) {
        this.mainCategoryPosition = mainCategoryPosition;
    }

    public MultimediaResource getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(MultimediaResource imageIcon) {
        this.imageIcon = imageIcon;
    }

    public MultimediaResource getImagePicture() {
        return imagePicture;
    }

    public void setImagePicture(MultimediaResource imagePicture) {
        this.imagePicture = imagePicture;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    /**
     * Setting the DateTime directly does not update startDate, so the text and parsed values can
     * differ until generateDateTimes runs again.
     */
    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Integer getOffset() {
        return offset;
    }

    /**
     * Does not change days; a later generateOffset with a non-null day offset overwrites this
     * value.
     */
    public void setOffset(Integer offset) {
        this.offset = offset;
    }
}
