/*
 * Holds static int arrays of attribute resource ids, one per group, as public fields with no
 * methods. Most entries are literals; strokeTextAttrIds alone mixes a literal first entry with
 * four R.attr references. The arrays are public and mutable, so a change to any entry is seen by
 * every reader, and each array's order fixes the index of each id.
 */
package app.common;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;

/**
 * Attribute resource ids grouped by array. Those written as literals do not follow any change to
 * the generated resource ids.
 */
public final class AttrIds {
    public static final int[] styleAttrIds = new int[]{2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141,
            2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147};
    public static final int[] themeAttrIds = new int[]{2130968620, 2130968648, 2130968650, 2130968651, 2130968662, 2130968748, 2130968767,
            2130968814, 2130968932, 2130969035, 2130969114, 2130969122, 2130969239};
    public static final int[] strokeTextAttrIds = new int[]{2130969048, R.attr.strokeColor, R.attr.strokeJoinStyle, R.attr.strokeMiter, R.attr.strokeWidth};
    public static final int[] tintAttrIds = new int[]{2130968849};
    public static final int[] toolbarAttrIds = new int[]{2130968810, 2130969036, 2130969040, 2130969165, 2130969269};
    public static final int[] badgeAttrIds = new int[]{2130968663, 2130968664, 2130968681};
}
