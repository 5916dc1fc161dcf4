package com.brirenex.lagugheayoubi;

import android.app.Activity;
import android.content.Intent;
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
    static final Class<?>[] SCREENS = {
        Audioplayer_1595941073_224dbc25a2.class,
        AudioPlayerActivity.class,
        AudioplayerActivity.class,
    };
    static final int[] TITLES = {
        R.string.title_Audioplayer_1595941073_224dbc25a2,
        R.string.title_AudioPlayerActivity,
        R.string.title_AudioplayerActivity,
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
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(16);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Class<?> screen = SCREENS[position];
            TextView cell = (TextView) holder.itemView;
            cell.setText(TITLES[position]);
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
