/*
 * Each start request fetches catalogue.json from the configured pack server and parses its
 * "stickers" and "frames" arrays into a ShopData stored in PackRepository.packs. finish then
 * records the static status, broadcasts it to this app only and stops the service for that start
 * id. A failed request or a parse error gives -1.
 */
package com.fennolor.art.studio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.model.Pack;
import com.fennolor.art.studio.model.ShopData;
import com.fennolor.art.studio.util.PackRepository;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Loads the pack catalogue from the pack server (off the main thread), fills PackRepository.packs and
 * announces the result with the PROCESS_RESPONSE broadcast.
 */
public class StatusService extends Service {
    /** 0 not answered yet, 1 catalogue loaded, -1 it could not be loaded. */
    public static int status;

    private final AsyncHttpClient client = new AsyncHttpClient();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The pack_server_url string is joined directly to the file name, so it must end with the
        // path separator.
        client.get(this, getString(R.string.pack_server_url) + "catalogue.json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // Both arrays are parsed before the assignment, so a bad entry in either
                    // leaves the previous catalogue in place.
                    PackRepository.packs = new ShopData(parse(json.getJSONArray("stickers")),
                            parse(json.getJSONArray("frames")));
                    finish(1, startId);
                } catch (JSONException e) {
                    finish(-1, startId);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                finish(-1, startId);
            }
        });
        // The request outlives this return; if the process is killed, the service is not
        // restarted.
        return START_NOT_STICKY;
    }

    private void finish(int result, int startId) {
        status = result;
        sendBroadcast(new Intent("com.fennolor.art.studio.PROCESS_RESPONSE").setPackage(getPackageName()).putExtra("status", result));
        // stopSelf(startId) stops only when this is the latest start, so an earlier request
        // finishing does not cut off a newer one.
        stopSelf(startId);
    }

    private static List<Pack> parse(JSONArray array) throws JSONException {
        List<Pack> packs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Pack pack = new Pack();
            pack.id = item.getString("id");
            pack.name = item.getString("name");
            pack.thumb = item.getString("thumb");
            // optInt gives 0 when "type" is missing, so such an entry counts as a pack; id, name
            // and thumb are required, and a missing one throws.
            pack.type = item.optInt("type");
            packs.add(pack);
        }
        return packs;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
