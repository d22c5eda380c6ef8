/*
 * Shows gallery images or videos, per the requested type, in a three-column grid. The grid is
 * filled first from whatever MediaPicker has preloaded, then from a fresh load run on a background
 * thread and posted back to the UI thread. Taps toggle entries in the picked list up to
 * maxPickNum, each cell shows its pick's 1-based order, and done returns the picked list. An
 * optional first cell starts the camera; its file path survives recreation through the saved
 * state, and a successful capture returns just that one item. Results always go back with
 * RESULT_OK under MediaPicker.EXTRA_RESULTS.
 */
package net.prilevel.app.widget.mediapick;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import constants.Permissions;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.widget.mediapick.entity.MediaEntity;

import storage.CacheDirs;

/**
 * The picker's screen: the gallery as a grid, newest first, with a camera cell in front when
 * capture is allowed. Taps select up to the maximum, in order; done returns them. A photo or video
 * taken with the camera is returned at once.
 */
public class MediaPickerActivity extends BaseActivity {
    /**
     * Request code shared by the camera permission request and the capture activity, so both
     * permissionsGranted and onActivityResult recognise it.
     */
    private static final int REQUEST_CAPTURE = 3101;

    /**
     * Backs the grid; showMedia replaces its contents wholesale and is only called on the UI
     * thread.
     */
    private final List<MediaEntity> media = new ArrayList<>();
    /**
     * The picks in tap order; an entry's index plus one is the number shown on its cell.
     */
    private final ArrayList<MediaEntity> picked = new ArrayList<>();
    private int maxPickNum;
    private boolean canCapture;
    private int mediaType;
    /**
     * Target file of the running capture; it is put in the saved state so a recreated screen still
     * finds it.
     */
    private File captureFile;
    private TextView doneTv;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected int createLayout() {
        return R.layout.activity_media_picker;
    }

    @Override
    public void initViews() {
        // Values below 1 are raised to 1, so a missing, 0 or negative extra still allows one pick.
        maxPickNum = Math.max(1, getIntent().getIntExtra(MediaPicker.EXTRA_MAX_PICK_NUM, 1));
        canCapture = getIntent().getBooleanExtra(MediaPicker.EXTRA_CAN_CAPTURE, false);
        mediaType = getIntent().getIntExtra(MediaPicker.EXTRA_MEDIA_TYPE, MediaPicker.TYPE_IMAGE);
        ((TextView) findViewById(R.id.media_pick_title)).setText(
                mediaType == MediaPicker.TYPE_VIDEO ? R.string.media_pick_videos : R.string.media_pick_photos);
        doneTv = findViewById(R.id.media_pick_done);
        doneTv.setOnClickListener(v -> finishWith(picked));
        RecyclerView recyclerView = findViewById(R.id.media_pick_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);
        // Puts the done button in its empty state, disabled with 0 picked, before any media
        // arrives.
        updateDone();

        // Shows cached entries at once when there are some; the background load below replaces
        // them either way.
        List<MediaEntity> preloaded = MediaPicker.preloaded(mediaType);
        if (preloaded != null) {
            showMedia(preloaded);
        }
        new Thread(() -> {
            List<MediaEntity> loaded = MediaPicker.load(getApplicationContext(), mediaType);
            // showMedia notifies the adapter, so it has to run on the UI thread.
            runOnUiThread(() -> showMedia(loaded));
        }).start();
    }

    private void showMedia(List<MediaEntity> loaded) {
        media.clear();
        media.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneTv.setEnabled(!picked.isEmpty());
        doneTv.setText(getString(R.string.media_pick_done, picked.size(), maxPickNum));
    }

    private void onMediaClick(MediaEntity entity) {
        // remove returns true only when the entity was already picked, so a second tap on a cell
        // unpicks it.
        if (picked.remove(entity)) {
            updateDone();
        } else if (picked.size() < maxPickNum) {
            picked.add(entity);
            updateDone();
        } else {
            // At the limit a new tap only shows the limit message; nothing is added.
            showToast(getString(R.string.media_pick_limit, maxPickNum));
        }
        // The whole grid rebinds because removing a pick shifts the order numbers of every later
        // pick; unpicking the first of three turns 2 and 3 into 1 and 2.
        adapter.notifyDataSetChanged();
    }

    private void capture() {
        // Without the permission it stops here; permissionsGranted calls capture again once
        // REQUEST_CAPTURE is granted.
        if (!hasPermission(Permissions.CAMERA, REQUEST_CAPTURE)) {
            return;
        }
        boolean video = mediaType == MediaPicker.TYPE_VIDEO;
        // The current time in milliseconds keeps capture file names apart; videos go to the video
        // cache directory as .mp4, images to the media directory as .jpg.
        captureFile = new File(video ? CacheDirs.videoDir(this) : CacheDirs.getMediaDir(this),
                "capture_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a FileProvider content URI instead of a file path; the authority
        // string has to match a provider declared for this app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.photo.picker.prilevel", captureFile));
        // Lets the camera app write its output through that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void permissionsGranted(int requestCode) {
        if (requestCode == REQUEST_CAPTURE) {
            capture();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // captureFile is only set once a capture has started, so there is nothing to save before
        // then.
        if (captureFile != null) {
            outState.putString("capture_file", captureFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("capture_file");
        if (path != null) {
            captureFile = new File(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one that left no file behind, keeps the picker open with its
        // picks.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && captureFile != null && captureFile.exists()) {
            ArrayList<MediaEntity> taken = new ArrayList<>();
            // Returned as a file URI, with the MIME type implied by the media type and the file
            // length in bytes as size.
            taken.add(new MediaEntity(Uri.fromFile(captureFile),
                    mediaType == MediaPicker.TYPE_VIDEO ? "video/mp4" : "image/jpeg", captureFile.length()));
            finishWith(taken);
        }
    }

    /**
     * Used by done with the picked list and by a capture with a one-item list.
     */
    private void finishWith(ArrayList<MediaEntity> results) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(MediaPicker.EXTRA_RESULTS, results);
        setResult(RESULT_OK, data);
        finish();
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * 1 when the camera cell takes position 0, else 0; every position maps to a media index by
         * subtracting it.
         */
        private int offset() {
            return canCapture ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return media.size() + offset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_pick, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated cell.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView thumb = holder.itemView.findViewById(R.id.media_pick_thumb);
            TextView check = holder.itemView.findViewById(R.id.media_pick_check);
            View camera = holder.itemView.findViewById(R.id.media_pick_camera);
            // Holders are reused across positions, so each branch resets the views the other
            // branch may have set.
            if (position < offset()) {
                camera.setVisibility(View.VISIBLE);
                thumb.setImageDrawable(null);
                check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> capture());
                return;
            }
            // With the camera cell, position 4 maps to media index 3; without it, to index 4.
            MediaEntity entity = media.get(position - offset());
            camera.setVisibility(View.GONE);
            Glide.with(MediaPickerActivity.this).load(entity.getUri()).centerCrop().into(thumb);
            // -1 when not picked, which gives a blank, unselected check.
            int order = picked.indexOf(entity);
            check.setVisibility(View.VISIBLE);
            check.setText(order < 0 ? "" : String.valueOf(order + 1));
            check.setSelected(order >= 0);
            // The listener holds this entity, not the position, so a tap always toggles the item
            // that was bound.
            holder.itemView.setOnClickListener(v -> onMediaClick(entity));
        }
    }
}
