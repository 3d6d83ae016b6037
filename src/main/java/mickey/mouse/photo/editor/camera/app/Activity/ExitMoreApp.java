/*
 * Shows an exit prompt above a three-column grid of other apps fetched as JSON. When the network
 * is available, onCreate issues one Volley GET to a URL read from preferences under more_apps_url.
 * The response's array is parsed into IdeaItem entries in moreApps, and the adapter is attached
 * only once parsing finishes. Tapping a grid item opens the store listing for that item's package;
 * yes finishes this screen and no starts SplashActivity.
 */
package mickey.mouse.photo.editor.camera.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.SpacesItemDecoration;
import mickey.mouse.photo.editor.camera.app.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import mickey.mouse.photo.editor.camera.app.R;
import mickey.mouse.photo.editor.camera.app.Idea.IdeaItem;
import mickey.mouse.photo.editor.camera.app.adapter.MoreAppsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnMoreAppClickListener {

    TextView yesButton, noButton;
    private Activity activity;
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    public MoreAppsAdapter adapter;
    /**
     * Holds the parsed apps; the adapter is built on this list and onItemClick indexes it.
     */
    private ArrayList<IdeaItem> moreApps;

    // Back navigation is disabled on the exit screen.
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Side padding is half the item spacing, e.g. an inline_padding of 16 px gives 8 px on the
        // left and right.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        if (CommonUtils.isNetworkAvailable(activity)) {
            fetchMoreApps();
        } else {
            // Offline, only a toast is shown: no request is made and requestQueue stays null.
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }

    }


    private void fetchMoreApps() {
        // Each fetch starts from a new empty list.
        moreApps = new ArrayList<>();

        StringRequest moreAppsRequest = new StringRequest(Request.Method.GET,
                CommonUtils.getStringPreference(activity, "more_apps_url", "https://apps.example/moreapps/list.php"),
                new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("response -->  " + response);
                    JSONObject jsonRootObject = new JSONObject(response);
                    // optJSONArray gives null when the key is missing or not an array; the length
                    // call then throws and the catch only prints, so no grid appears.
                    JSONArray jsonArray = jsonRootObject.optJSONArray("WildPhotoEditor");
                    System.out.println("jsonArray -->  " + jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString yields an empty string for a missing field, so incomplete
                        // entries are still added.
                        moreApps.add(new IdeaItem(
                                jsonObject.optString("name"),
                                jsonObject.optString("logo"),
                                jsonObject.optString("package"),
                                jsonObject.optString("image")));
                    }
                    // The adapter is attached only after the whole array is parsed; a failure
                    // midway leaves the grid empty.
                    setupAdapter();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed, so the user sees an empty grid.
                System.out.println("response --> " + error.getMessage());
            }
        }) {
        };
        // Sets a 60000 ms timeout and one retry; with multiplier 1.0 Volley raises the retry's
        // timeout to 120000 ms.
        moreAppsRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Each call builds a new request queue; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(moreAppsRequest);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate found no network, since no queue was built.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void setupAdapter() {
        adapter = new MoreAppsAdapter(activity, moreApps);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes moreApps, the same list the adapter was given.
        String packageName = moreApps.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store's details page for the package through any app that handles the URL.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                // Starts SplashActivity without finishing this screen.
                startActivity(new Intent(getApplicationContext(), SplashActivity.class));
                break;
        }
    }


}
