/*
 * Checks that LocaleResources' parallel id arrays give a non-empty string at each language index,
 * and that its layouts inflate with the expected views and its default drawable loads. Labels are
 * gathered in a set because several codes share a language.
 */
package com.solsatra.ingamebrowser;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocaleResourcesTest {

    @Test
    public void idsResolveInEachLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> labels = new HashSet<>();
        // The label, message and button arrays are read at each index of languageCodes, so each of
        // them must be at least that long.
        for (int i = 0; i < LocaleResources.languageCodes.length; i++) {
            labels.add(context.getString(LocaleResources.labelIds[i]));
            assertFalse(context.getString(LocaleResources.messageIds[i]).isEmpty());
            assertFalse(context.getString(LocaleResources.buttonIds[i]).isEmpty());
        }
        // 25 codes, 18 languages of their own
        assertEquals(18, labels.size());
        assertEquals("Fermer", context.getString(LocaleResources.buttonIds[1]));
        // Codes 7 and 22 resolve to the same message text.
        assertEquals(context.getString(LocaleResources.messageIds[7]), context.getString(LocaleResources.messageIds[22]));

        LayoutInflater inflater = LayoutInflater.from(context);
        View main = inflater.inflate(LocaleResources.LayoutIds.layoutMain, null);
        for (int id : new int[] {LocaleResources.ViewIds.closeButtonId, LocaleResources.ViewIds.titleId,
                LocaleResources.ViewIds.iconId, LocaleResources.ViewIds.progressId})
            assertNotNull(main.findViewById(id));
        View alt = inflater.inflate(LocaleResources.LayoutIds.layoutAlt, null);
        for (int id : new int[] {LocaleResources.ViewIds.closeButtonId, LocaleResources.ViewIds.messageId,
                LocaleResources.ViewIds.imageId})
            assertNotNull(alt.findViewById(id));
        assertNotNull(context.getDrawable(LocaleResources.DrawableIds.defaultDrawableId));
    }
}
