/*
 * Checks ColumnGridLayoutManager, DetachingRecyclerView and the manifest's Glide module under
 * Robolectric. @Config sets the screen to 850dp by 600dp at xhdpi. attach() sets the layout
 * manager, makes the view the activity's full-size content and idles the main looper, so that
 * layout runs and the width is known. The column tests read the span count after attaching,
 * detaching and attaching again. The Glide test parses the manifest's modules and reads the
 * builder's decode format through reflection.
 */
package com.brirenex.lagugheayoubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's grid pieces and the Glide module. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w850dp-h600dp-xhdpi")
public class GridTest {

    /**
     * Until the main looper is idled the view is not laid out and its width is 0, so the span
     * count would still be the one asked for.
     */
    private RecyclerView attach(Activity activity, RecyclerView view, ColumnGridLayoutManager manager) {
        view.setLayoutManager(manager);
        activity.setContentView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void columnsFollowTheWidthOnceLaidOutAndStayWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        // 1700 px wide at a reference of 1200 px: the comment's example, 3 asked, 4 chosen
        // once the width is known (it is 0 when the view is first attached)
        RecyclerView view = attach(activity, new RecyclerView(activity), manager);
        // 850dp at xhdpi, which is two pixels per dp, gives 1700 px.
        assertEquals(1700, view.getWidth());
        assertEquals(4, manager.getSpanCount());

        // Replacing the content detaches the RecyclerView from the window.
        activity.setContentView(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // While detached, calculateSpanCount returns the count passed in, 3, unchanged.
        assertEquals(3, manager.calculateSpanCount(3));

        // attached again, the count comes from the 3 asked for, not from the 4 chosen before
        attach(activity, view, manager);
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void columnsAreKeptWhileTheWidthIsZero() {
        Context context = RuntimeEnvironment.getApplication();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 3);
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(manager);
        // Called by hand on a view that was never laid out, so the width is 0 and the 3 columns
        // asked for must be kept.
        manager.onAttachedToWindow(view);
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    public void detachingDropsTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetachingRecyclerView view = new DetachingRecyclerView(activity);
        // The adapter only has to be present; it has no items, so it is never asked for a holder.
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        attach(activity, view, new ColumnGridLayoutManager(activity, 2));
        assertNotNull(view.getAdapter());
        // The view is only removed from the window, with no call on the view itself, and that
        // alone must drop its adapter.
        activity.setContentView(new FrameLayout(activity));
        assertNull(view.getAdapter());
    }

    @Test
    public void glideModuleFromTheManifestPrefersArgb8888() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ManifestParser reads the Glide modules declared as meta-data in the app's manifest;
        // exactly one is expected, and it must be GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
        GlideBuilder builder = new GlideBuilder(context);
        modules.get(0).applyOptions(context, builder);
        // GlideBuilder offers no getter for the format, so its private field decodeFormat is read
        // by reflection.
        Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
    }
}
