/*
 * Reads ids from DrawableIds and LayoutIds by field name and compares each with a fixed integer;
 * any mismatch fails the test.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceIdsTest {
    @Test
    public void idsAreReadByName() {
        // Blank finals, set when the class loads, and constants alike.
        assertEquals(2131230726, DrawableIds.abc_ab_share_pack_mtrl_alpha);
        assertEquals(2131230727, DrawableIds.abc_action_bar_item_background_material);
        assertEquals(2131492977, LayoutIds.support_simple_spinner_dropdown_item);
        assertEquals(2131492913, LayoutIds.custom_dialog);
    }
}
