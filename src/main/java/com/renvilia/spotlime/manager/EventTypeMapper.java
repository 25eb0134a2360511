/*
 * Builds, once at class load, an unmodifiable map from event type labels in six languages to
 * Event.Type, then turns an event's type label into a drawable for its badge. Each language array
 * is read at the index of a type's ordinal, so every array must list its labels in the same order
 * as the enum constants and have at least as many entries. Labels shared by several languages map
 * to the same type, so their repeated puts do no harm; if one label appeared under two different
 * types, the later put would win. Lookups are exact and case-sensitive, so a label with other
 * casing or extra spaces is unknown.
 */
package com.renvilia.spotlime.manager;

import com.renvilia.R;
import com.renvilia.spotlime.model.Event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps event type labels in several languages to the corresponding
 * {@link com.renvilia.spotlime.model.Event.Type} enum value.
 */

public class EventTypeMapper {

    /**
     * Keyed by the exact label text, e.g. the Italian, English and Spanish labels at a given index
     * all lead to the same type.
     */
    private static final Map<String, Event.Type> eventTypesByLabel;

    static {
        final Map<String, Event.Type> typesMap = new HashMap<>();

        final String[] italianLabels = new String[]
                {"Arte&Mostre", "Brunch", "Cinema", "Concerto", "Club",
                        "Food&Drink", "All'aperto", "Speciale", "Sport", "Teatro"};
        final String[] englishLabels = new String[]
                {"Art&Exhibitions", "Brunch", "Cinema", "Concert", "Club",
                        "Food&Drink", "Outdoor", "Special", "Sport", "Theater"};
        final String[] frenchLabels = new String[]
                {"Expos", "Brunch", "Cinéma", "Concert", "Club",
                        "Boire&Manger", "En Plein Air", "Spécial", "Sport", "Théâtre"};
        final String[] spanishLabels = new String[]
                {"Arte&Exposiciones", "Brunch", "Cine", "Concierto", "Club",
                        "Comida&Bebida", "Al aire libre", "Especial", "Deporte", "Teatro"};
        final String[] germanLabels = new String[]
                {"Kunstausstellungen", "Brunch", "Kino", "Konzert", "Club",
                        "Essen&Trinken", "Draussen", "Besondere", "Sport", "Theater"};
        final String[] dutchLabels = new String[]
                {"Kunst", "Brunch", "Bioscoop", "Concert", "Club",
                        "Eten&Drinken", "Buitenshuis", "Speciaal", "Sport", "Theater"};

        // For each type, the label at that type's ordinal is taken from each of the six arrays.
        for (Event.Type type : Event.Type.values()) {
            typesMap.put(italianLabels[type.ordinal()], type);
            typesMap.put(englishLabels[type.ordinal()], type);
            typesMap.put(frenchLabels[type.ordinal()], type);
            typesMap.put(spanishLabels[type.ordinal()], type);
            typesMap.put(germanLabels[type.ordinal()], type);
            typesMap.put(dutchLabels[type.ordinal()], type);
        }

        // Wrapped so callers cannot change the shared map.
        eventTypesByLabel = Collections.unmodifiableMap(typesMap);
    }

    public static Event.Type getEventType(final Event event) {
        // Unknown labels give null, and so does a null label, since HashMap.get accepts a null
        // key.
        return eventTypesByLabel.get(event.getType());
    }

    /**
     * Gets the drawable resource associated with the type label to display for the event.
     *
     * @param event the selected event
     * @return id of the drawable resource associated with the type label to display for the event
     */
    static int getTypeLabelDrawable(final Event event) {
        // Kept when the label is unknown or the type has no case below.
        int drawable = R.drawable.event_type_label_default;

        // Switching on a null enum throws a NullPointerException, so unknown labels skip the
        // switch.
        if (getEventType(event) != null) {
            switch (getEventType(event)) {
                case CONCERT:
                    drawable = R.drawable.event_type_label_concerto;
                    break;
                case BRUNCH:
                    drawable = R.drawable.event_type_label_brunch;
                    break;
                case SPORT:
                    drawable = R.drawable.event_type_label_sport;
                    break;
                case FOOD_DRINK:
                    drawable = R.drawable.event_type_label_food_drink;
                    break;
                case THEATER:
                    drawable = R.drawable.event_type_label_teatro;
                    break;
                case CINEMA:
                    drawable = R.drawable.event_type_label_cinema;
                    break;
                case ART_EXHIBITIONS:
                    drawable = R.drawable.event_type_label_arte_mostre;
                    break;
                case OUTDOOR:
                    drawable = R.drawable.event_type_label_aperto;
                    break;
                case SPECIAL:
                    drawable = R.drawable.event_type_label_speciale;
                    break;
                case CLUB:
                    drawable = R.drawable.event_type_label_club;
                    break;
            }
        }

        return drawable;
    }

}
