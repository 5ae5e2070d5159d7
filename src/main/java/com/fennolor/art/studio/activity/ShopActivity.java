/*
 * Lists the catalogue's sticker or frame packs and either downloads a pack or returns it to the
 * caller as the one to use. onCreate copies the chosen pack list from PackRepository, skipping the
 * type 1 entry, into the list the adapter shows. Each row's button calls onPackClicked, which
 * finishes with a result for a downloaded pack or starts an ImageDownloader job. The activity
 * itself receives the job's callbacks. downloadingPack holds the one pack whose download is being
 * tracked: onSuccess marks it downloaded, rebinds the rows and, in "download_pack" mode, clicks it
 * again so that the now-downloaded pack is returned.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.download.ImageDownloader;
import com.fennolor.art.studio.model.Pack;
import com.fennolor.art.studio.ui.ProgressListener;
import com.fennolor.art.studio.util.PackRepository;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the catalogue's sticker packs (or frame packs with "is_frame_shop"). A pack not on the device is
 * downloaded; a downloaded one is used: the result carries "is_use_sticker" (its id) and
 * "is_download_completed" (whether anything was downloaded in this visit). With "download_pack" that pack
 * is downloaded at once and used when done.
 */
public class ShopActivity extends Activity implements ImageDownloader.DownloadCallback {
    private boolean isFrameShop;
    /**
     * Becomes true after any successful download in this visit; both the use result and the back
     * result carry it.
     */
    private boolean downloadCompleted;
    private final List<Pack> packs = new ArrayList<>();
    private PackAdapter adapter;
    private ImageDownloader downloader;
    /**
     * The pack whose download callbacks arrive next; each new click replaces it.
     */
    private Pack downloadingPack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        isFrameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        ((TextView) findViewById(R.id.shop_txt_title))
                .setText(isFrameShop ? R.string.shop_title_frames : R.string.shop_title_stickers);
        // Without a loaded catalogue the list stays empty and the shop shows no rows.
        if (PackRepository.packs != null) {
            List<Pack> all = isFrameShop ? PackRepository.packs.getFramePacks() : PackRepository.packs.getStickerPacks();
            for (Pack pack : all) {
                // Type 1 is the home screen's "browse all" entry, not a pack.
                if (pack.type != 1) {
                    packs.add(pack);
                }
            }
        }
        downloader = new ImageDownloader(this);
        adapter = new PackAdapter();
        RecyclerView list = findViewById(R.id.shop_rcv_packs);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // getStringExtra gives null when "download_pack" is absent, so no id matches and nothing
        // starts on its own.
        for (Pack pack : packs) {
            if (pack.id.equals(getIntent().getStringExtra("download_pack"))) {
                onPackClicked(pack);
            }
        }
    }

    /** Opens the shop on a catalogue pack that is not on the device yet, to download and use it. */
    public static void downloadPack(Activity activity, String packId, boolean isFrameShop, int requestCode) {
        // With no catalogue loaded, the shop is not opened at all.
        if (PackRepository.packs == null) {
            return;
        }
        for (Pack pack : isFrameShop ? PackRepository.packs.getFramePacks() : PackRepository.packs.getStickerPacks()) {
            // Both an id missing from the catalogue and an already downloaded pack start nothing.
            // The shop is started once for each catalogue entry with that id.
            if (pack.id.equals(packId) && !PackRepository.isDownloaded(activity, packId)) {
                activity.startActivityForResult(new Intent(activity, ShopActivity.class)
                        .putExtra("is_frame_shop", isFrameShop).putExtra("download_pack", packId), requestCode);
            }
        }
    }

    private void onPackClicked(Pack pack) {
        // A pack already on the device ends the shop at once, returning RESULT_OK with its id and
        // the download flag.
        if (PackRepository.isDownloaded(this, pack.id)) {
            Intent result = new Intent();
            result.putExtra("is_use_sticker", pack.id);
            result.putExtra("is_download_completed", downloadCompleted);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        downloadingPack = pack;
        // The files go to the pack's folder from PackRepository. The DownloadProgress constructor
        // shows its dialog right away, and the callbacks come back to this activity.
        downloader.download(pack.id, PackRepository.getPackFolder(this, pack.id), new DownloadProgress(pack.name), this);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK with only the flag tells the caller that new packs exist even when none was
        // chosen; otherwise the result stays the default set by Activity.
        if (downloadCompleted) {
            setResult(RESULT_OK, new Intent().putExtra("is_download_completed", true));
        }
        super.onBackPressed();
    }

    @Override
    public void onFilesReady(List<String> files) {
        // Handled the same way as a plain success.
        onSuccess();
    }

    @Override
    public void onSuccess() {
        // Marking comes first. Rebinding then shows "use" for this pack, and the following
        // onPackClicked sees it as downloaded and returns it instead of downloading it again.
        PackRepository.markDownloaded(this, downloadingPack.id, isFrameShop);
        downloadCompleted = true;
        adapter.notifyDataSetChanged();
        if (getIntent().hasExtra("download_pack")) {
            onPackClicked(downloadingPack);
        }
    }

    @Override
    public void onFailure() {
        // Rebinding leaves the pack as "download", so the user can tap it again.
        adapter.notifyDataSetChanged();
    }

    /** A progress dialog showing the percent and the status text of a download. */
    private class DownloadProgress implements ProgressListener {
        private final ProgressDialog dialog = new ProgressDialog(ShopActivity.this);

        DownloadProgress(String title) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(title);
            dialog.setMessage(getString(R.string.shop_downloading));
            // The maximum is 100, so setProgress takes the percent unchanged; for example, 45
            // fills 45 of 100.
            dialog.setMax(100);
            // The user cannot dismiss the dialog; it closes only through onFinished.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void setProgress(int percent) {
            dialog.setProgress(percent);
        }

        @Override
        public void setStatus(String text) {
            dialog.setMessage(text);
        }

        @Override
        public void onFinished() {
            dialog.dismiss();
        }
    }

    private class PackAdapter extends RecyclerView.Adapter<PackHolder> {
        @Override
        public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_pack, parent, false));
        }

        @Override
        public void onBindViewHolder(PackHolder holder, int position) {
            final Pack pack = packs.get(position);
            holder.name.setText(pack.name);
            Picasso.with(ShopActivity.this).load(pack.thumb).into(holder.thumb);
            // The label comes from isDownloaded each time a row binds, so notifyDataSetChanged
            // after a download flips it from "download" to "use".
            holder.action.setText(PackRepository.isDownloaded(ShopActivity.this, pack.id)
                    ? R.string.shop_use : R.string.shop_download);
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackClicked(pack);
                }
            });
        }

        @Override
        public int getItemCount() {
            return packs.size();
        }
    }

    private static class PackHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final Button action;

        PackHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.shop_img_thumb);
            name = itemView.findViewById(R.id.shop_txt_name);
            action = itemView.findViewById(R.id.shop_btn_action);
        }
    }
}
