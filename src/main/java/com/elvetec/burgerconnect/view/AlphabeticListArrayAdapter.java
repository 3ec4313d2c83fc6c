package com.elvetec.burgerconnect.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

/**
 * An {@link ArrayAdapter} over a sorted list (the municipalities) that indexes its items by their
 * first letter, so that a ListView with fast scrolling can jump from letter to letter.
 * <p>
 * The sections are the distinct upper-case first letters of the items, in the order in which they
 * first occur in the list. The index is built once, from the list handed to the constructor.
 *
 * @param <T> the type of the items; their {@link Object#toString()} is what is indexed
 */
public class AlphabeticListArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer
{
    //PRIVATE FIELDS
    /** Section names (the upper-case first letters), in list order. */
    private final String[] sections;

    /** For each section, the position of its first item. */
    private final int[] sectionsFirstPositions;

    /** For each position, the section its item belongs to. */
    private final int[] positionsSections;

    //CONSTRUCTORS
    /**
     * @param context the context
     * @param textViewResourceId the layout of one list item (a TextView)
     * @param objects the items, sorted
     */
    public AlphabeticListArrayAdapter(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);

        ArrayList<String> sectionsList = new ArrayList<String>();
        ArrayList<Integer> firstPositionsList = new ArrayList<Integer>();
        HashMap<String, Integer> sectionsIndexes = new HashMap<String, Integer>();

        int count = objects.size();
        // The arrays are sized and filled from this list only once. Items the adapter gains later
        // have no entry and are clamped below.
        positionsSections = new int[count];

        for (int position = 0; position < count; position++)
        {
            String letter = firstLetter(objects.get(position));
            Integer section = sectionsIndexes.get(letter);

            // A letter seen again later joins its earlier section. For "Almelo, Borne, Apeldoorn"
            // the sections are A=0 and B=1, and position 2 maps to section 0. In a sorted list
            // each section is one contiguous run.
            if (section == null)
            {
                section = sectionsList.size();
                sectionsIndexes.put(letter, section);
                sectionsList.add(letter);
                // The first time a letter appears, its position is recorded, so
                // getPositionForSection jumps to the top of that run.
                firstPositionsList.add(position);
            }

            positionsSections[position] = section;
        }

        sections = sectionsList.toArray(new String[sectionsList.size()]);
        sectionsFirstPositions = new int[firstPositionsList.size()];

        for (int i = 0; i < sectionsFirstPositions.length; i++)
        {
            sectionsFirstPositions[i] = firstPositionsList.get(i);
        }
    }

    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override public Object[] getSections()
    {
        return sections;
    }

    /**
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override public int getPositionForSection(int section)
    {
        // With no items there are no sections. Position 0 is returned instead of indexing an empty
        // array.
        if (sectionsFirstPositions.length == 0)
        {
            return 0;
        }

        // An out-of-range section is clamped to the first or last one rather than throwing.
        if (section < 0)
        {
            section = 0;
        }
        else if (section >= sectionsFirstPositions.length)
        {
            section = sectionsFirstPositions.length - 1;
        }

        return sectionsFirstPositions[section];
    }

    /**
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override public int getSectionForPosition(int position)
    {
        // Same clamping as above, for positions. An empty list answers section 0.
        if (positionsSections.length == 0)
        {
            return 0;
        }

        if (position < 0)
        {
            position = 0;
        }
        else if (position >= positionsSections.length)
        {
            position = positionsSections.length - 1;
        }

        return positionsSections[position];
    }

    //PRIVATE METHODS
    /** The upper-case first letter of an item, or "#" for an empty one. */
    private static String firstLetter(Object item)
    {
        // A null item and a whitespace-only text both end up in the "#" section. Trimming keeps
        // leading spaces from making a " " section.
        String text = (item == null) ? "" : item.toString().trim();

        if (text.length() == 0)
        {
            return "#";
        }

        // Upper-casing puts "a" and "A" in one section. It uses the default locale, so the section
        // names follow the device language.
        return text.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
