/*
 * Builds the launcher grid from a two-column ColumnGridLayoutManager and an adapter over SCREENS,
 * with one position for each activity class. Each cell is a plain centred TextView titled with the
 * manifest label, or with the class's simple name as a fallback, and a tap starts that activity
 * with an explicit intent.
 */
package com.brirenex.lagugheayoubi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: one cell per player screen, showing its title; a tap opens that screen.
 */
public class MainActivity extends Activity {
    /**
     * This order is the order of the grid cells. A class that has no manifest entry still gets a
     * cell titled with its class name.
     */
    static final Class<?>[] SCREENS = {
        Audioplayer_1595941073_224dbc25a2.class,
        AudioPlayerActivity.class,
        AudioplayerActivity.class,
        Audioplayer_1595941201_a9a26fae95.class,
        Audioplayer_1595941265_31d41e028b.class,
        Audioplayer_1595941329_2f0729eb0d.class,
        Audioplayer_1595941410_6fe040367c.class,
        Audioplayer_1595941484_393128313a.class,
        Audioplayer_1595941544_dc02963189.class,
        Audioplayer_1595941657_e3a3eb0bae.class,
        Audioplayer_1595941712_6a4e91696a.class,
        Audioplayer_1595941768_2bd9115c9c.class,
        Audioplayer_1595941825_6d5dde4610.class,
        Audioplayer_1595941890_193f161b14.class,
        Audioplayer_1595941948_93b0b884b1.class,
        Audioplayer_1595942006_71ae8cc415.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView grid = (RecyclerView) findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        grid.setAdapter(new ScreenAdapter());
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView cell = new TextView(MainActivity.this);
            // The height is 96 raw pixels, not dp, so cells are physically shorter on denser
            // screens.
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
            cell.setGravity(Gravity.CENTER);
            // With a single argument, setTextSize takes the size in sp.
            cell.setTextSize(16);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Declared final so the click listener below can capture the class for this position.
            final Class<?> screen = SCREENS[position];
            TextView cell = (TextView) holder.itemView;
            try {
                // the screen's title is its label in the manifest
                cell.setText(getPackageManager().getActivityInfo(new ComponentName(MainActivity.this, screen), 0)
                        .loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // Reached when the package manager has no activity entry for the class.
                cell.setText(screen.getSimpleName());
            }
            // Each bind sets a new listener, which replaces the one left from the cell's previous
            // position.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }

        @Override
        public int getItemCount() {
            return SCREENS.length;
        }
    }
}
