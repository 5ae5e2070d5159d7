/*
 * Robolectric tests of app start and of the generated drawable id classes. The first test begins
 * with a local pack server, StatusService.status set to 0 and no catalogue in PackRepository, then
 * launches the home screen. It checks that the favourites strip holds the default frames and that,
 * once the status reaches 1, the sticker and frame strips are visible and sized from the loaded
 * catalogue. The second test checks, through reflection, that every public field of both id
 * classes holds a real drawable resource named like the field.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.ui.res.DrawableIds;
import app.ui.res.compat.CompatDrawableIds;
import cas.winter.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeShowsFavouritesThenPackStripsOnceTheCatalogueArrives() throws Exception {
        TestApp.startPackServer();
        // These static values are reset here so the launch has to fetch the catalogue itself
        // rather than reuse one left by an earlier test.
        StatusService.status = 0;
        PackRepository.packs = null;
        Activity home = TestApp.launch();
        RecyclerView favourites = home.findViewById(R.id.rcv_main_favorite_list);
        RecyclerView stickers = home.findViewById(R.id.rcv_main_sticker_list);
        RecyclerView frames = home.findViewById(R.id.rcv_main_frame_list);
        // The favourites strip has one item per entry of the default_frames array, before any pack
        // is downloaded.
        assertEquals(home.getResources().obtainTypedArray(R.array.default_frames).length(),
                favourites.getAdapter().getItemCount());
        // A status of 1 is reached once the catalogue is in PackRepository.packs. The next lines
        // read packs without a null check, relying on that.
        assertEquals(1, StatusService.status);
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(View.VISIBLE, frames.getVisibility());
        // every pack of the catalogue plus the trailing "more" cell
        assertEquals(PackRepository.packs.getStickerPacks().size() + 1, stickers.getAdapter().getItemCount());
        assertEquals(PackRepository.packs.getFramePacks().size() + 1, frames.getAdapter().getItemCount());
    }

    @Test
    public void everyPinnedDrawableIdNamesItsDrawable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getFields returns only public fields, including inherited ones. Each one is read as a
        // static int id.
        for (Class<?> ids : new Class<?>[]{DrawableIds.class, CompatDrawableIds.class}) {
            for (Field field : ids.getFields()) {
                int id = field.getInt(null);
                // The field name also serves as the assertion message, so a failure names the
                // broken id.
                assertEquals(field.getName(), res.getResourceEntryName(id));
                assertNotNull(field.getName(), res.getDrawable(id, null));
            }
        }
    }
}
