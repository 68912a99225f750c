/*
 * Shows a list of video path strings, passed in the launching intent under "extra_videos", in a
 * three-column grid with even gaps between cells. onCreate inflates the layout, makes the back
 * arrow act as the system back key and hands the list to showVideos. showVideos builds a
 * VideoGridAdapter over the list, installs a fixed-size GridLayoutManager and adds an item
 * decoration that spaces the cells.
 */
package filter.makerpicapp.com.imagefilterapp.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.thienbinh.photoeffects.effectfire.R;

import filter.makerpicapp.com.imagefilterapp.BaseActivity;

import java.util.ArrayList;

import unnamed.VideoGridAdapter;

public class MySavedActivity extends BaseActivity {
    public ImageView backButton;
    public RecyclerView recyclerView;

    // video list

    public final void showVideos(ArrayList<String> mVideoList) {
        VideoGridAdapter mGridAdapter = new VideoGridAdapter(this, mVideoList);
        recyclerView.setHasFixedSize(true);
        // The 3 here must match spanCount inside the decoration below, because the offsets are
        // worked out from the column index.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(mGridAdapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int spacing = 10;
                final int column, spanCount = 3;
                // getChildAdapterPosition returns a negative value (RecyclerView.NO_POSITION) for
                // a view whose adapter position is not known, for example while it is being
                // removed, and such views get no offsets.
                int position = parent.getChildAdapterPosition(view);
                if (position >= 0) {
                    column = position % spanCount;

                    // The 10-pixel gap is split so that neighbouring cells always add up to 10
                    // between them. With integer division, column 0 gets left 10 and right 3,
                    // column 1 gets left 7 and right 6, and column 2 gets left 4 and right 10,
                    // giving inner gaps of 3+7 and 6+4.
                    outRect.left = spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                    // Only the first row gets a top gap; each later row's top gap is the bottom
                    // gap of the row above it.
                    if (position < spanCount) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_saved);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The cast assumes the sender stored an ArrayList<String>; when the extra is absent this
        // yields null, and that null is passed straight to the adapter.
        ArrayList<String> fileList = (ArrayList<String>) getIntent().getSerializableExtra("extra_videos");
        showVideos(fileList);
    }
}
