/*
 * Shows one place, identified by the id and type extras, and fills the page once its tour data can
 * be read: the header picture, a row of info, pictures and directions buttons, and the brief. If
 * the data is not yet on disk, the first attempt in onCreate leaves the page empty. The registered
 * receiver then retries on each matching download broadcast until the data loads, and onDestroy
 * unregisters it. The download button asks the server for the place's packages, and the share item
 * hands id and type to the share helper.
 */
package com.zaltaria.tytx.total;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaria.tytx.NewGuidMapActivity_SdkMapNew;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.RefObject;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.spotview.SubSceneActivity;
import com.zaltaria.tytx.total.common.YeecaiShareUtil;
import com.zaltaria.tytx.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.zaltaria.tytx.total.detail.CityBriefActivity;
import com.zaltaria.tytx.total.detail.CityInfoActivity;
import com.zaltaria.tytx.total.detail.CityPicturesActivity;
import com.zaltaria.tytx.total.detail.ITourDataInfoAdapter;
import com.zaltaria.tytx.total.download.SelectSubDownloadActivity;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.List;

/**
 * Detail page of a city, country, scene or spot (extras id, type, name, optional image/image_type):
 * picture, info/pictures/directions rows, brief, download of its packages and share.
 */
public class DetailActivity extends MyActivity implements ITourDataInfoAdapter.OnInfoClick {
    private static final int MENU_SHARE = 1;
    /**
     * Both default to -1 when the extra is missing, the same default isLoaded uses, so a broadcast
     * lacking them would match a page started without them.
     */
    private int id;
    private int type;
    private String name;
    /**
     * Null until TourDataTool returns complete data; while it is null the receiver keeps retrying.
     */
    private ITourData tourData;
    private ImageView iv_head;

    // The tour data may still be downloading; its "DataDownAction" broadcast (sent on failure too)
    // fills the page in once the files load.
    private BroadcastReceiver dataLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tourData == null && isLoaded(intent, id, type)) {
                showTourData();
            }
        }
    };

    /** Whether a "DataDownAction" broadcast is for this place and its files now load from disk. */
    public static boolean isLoaded(Intent intent, int id, int type) {
        // Because of the && order, DataLoad.startDataLoad runs only for a broadcast about this id
        // and type, and its result decides whether the page is filled.
        return intent.getIntExtra("DataDownActionId", -1) == id && intent.getIntExtra("DataDownActionType", -1) == type
                && DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
    }

    /**
     * Starts the page with a header image shown at mid size; when image_type is absent, onCreate
     * falls back to big.
     */
    public static void start(Context context, int id, int type, String name, String image) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("image", image);
        intent.putExtra("image_type", ImageDownloaderClass.mid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);
        name = intent.getStringExtra("name");
        setContentView(R.layout.total_activity_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_head = (ImageView) findViewById(R.id.iv_head);
        // With an image extra the header loads at once; without one, showTourData loads the
        // thumbnail from the tour data instead.
        if (intent.getStringExtra("image") != null) {
            loadHead(intent.getStringExtra("image"), intent.getIntExtra("image_type", ImageDownloaderClass.big));
        }
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDownloadPackage();
            }
        });
        // Registered before the first attempt so that a load finishing later still reaches the
        // page; the registration must be undone in onDestroy.
        registerReceiver(dataLoadReceiver, new IntentFilter("DataDownAction"));
        showTourData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataLoadReceiver);
        super.onDestroy();
    }

    private void showTourData() {
        // Assigned even when null, which keeps the receiver's null check open for the next
        // broadcast.
        tourData = TourDataTool.getCompleteTourDataForId(id, type);
        if (tourData == null) {
            return;
        }
        if (getIntent().getStringExtra("image") == null) {
            loadHead(tourData.getThumbName(), ImageDownloaderClass.big);
        }
        RecyclerView rv_info = (RecyclerView) findViewById(R.id.rv_info);
        // The span count equals the adapter's item count so that each row takes one column.
        // GridLayoutManager rejects a span count below 1, so the adapter must report at least one
        // row.
        ITourDataInfoAdapter adapter = new ITourDataInfoAdapter(tourData, rv_info, this);
        // The rows sit side by side in one 48dp line.
        rv_info.setLayoutManager(new GridLayoutManager(this, adapter.getItemCount()));
        TextView tv_brief = (TextView) findViewById(R.id.tv_brief);
        tv_brief.setText(tourData.getTtsBrief());
        tv_brief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scene's brief opens its overview: sections, top spots, explore spots, all spots.
                Intent intent = new Intent(DetailActivity.this, type == 2 ? SubSceneActivity.class : CityBriefActivity.class);
                // SubSceneActivity reads only sub_scene_id; the other extras are set the same way
                // for either target.
                intent.putExtra("sub_scene_id", id);
                intent.putExtra("title", tourData.getTourName());
                intent.putExtra("data", tourData.getTtsBrief());
                intent.putExtra("type", type);
                // getRefs gives null for types other than the four it checks, and the cast passes
                // null through.
                intent.putExtra("ref", (Serializable) getRefs(tourData));
                startActivity(intent);
            }
        });
    }

    /**
     * Each of the four data classes keeps its own refList field, so the list is fetched with one
     * type check per class.
     */
    private static List<RefObject> getRefs(ITourData td) {
        if (td instanceof CityObject) {
            return ((CityObject) td).refList;
        } else if (td instanceof CountryObject) {
            return ((CountryObject) td).refList;
        } else if (td instanceof SceneObject) {
            return ((SceneObject) td).refList;
        } else if (td instanceof SpotPlace) {
            return ((SpotPlace) td).refList;
        }
        return null;
    }

    private void loadHead(String md5, int imageType) {
        // On failure the header keeps whatever it showed before.
        ImageDownloader.getInstance().download(md5, iv_head, imageType, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache) {
                iv_head.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Runs the package check as an AsyncTask; its callback opens either the download selection
     * screen or an error toast.
     */
    private void checkDownloadPackage() {
        new CheckHaveDownloadPackageAsyncTask(type, id, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                DownloadDataPackageObject object = null;
                // Only status 111 is decoded. A null status object, any other status or a JSON
                // error leaves object null and ends in the no-network toast.
                if (ioStatusObject != null && ioStatusObject.getStatus() == 111) {
                    try {
                        object = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(ioStatusObject.getRaw()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (object != null) {
                    Intent intent = new Intent(DetailActivity.this, SelectSubDownloadActivity.class);
                    intent.putExtra("object", object);
                    startActivity(intent);
                } else {
                    Toast.makeText(DetailActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void info() {
        startWithIdType(CityInfoActivity.class);
    }

    @Override
    public void image() {
        startWithIdType(CityPicturesActivity.class);
    }

    @Override
    public void navi(View v) {
        // The place is left in TourDataTool's static last-selection fields rather than in intent
        // extras before the map screen starts.
        TourDataTool.Last_Select_Spot_Id = id;
        TourDataTool.Last_Select_Spot_Type = type;
        startActivity(new Intent(this, NewGuidMapActivity_SdkMapNew.class));
    }

    private void startWithIdType(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shown in the toolbar when there is room, otherwise in the overflow menu.
        menu.add(0, MENU_SHARE, 0, getString(R.string.share)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            YeecaiShareUtil.shareWorldApp(this, id, type);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
