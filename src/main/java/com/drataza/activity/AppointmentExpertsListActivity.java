/*
 * Lists the logged-in user's expert bookings one page at a time. onCreate sets up mlist as the
 * list handed to the adapter, posts the first loadListView call and adds a scroll listener that
 * loads the next page when scrolling stops on the last row. loadListView posts customerId, pageNum
 * and pageSize. On a 200 reply it appends the parsed ReserveBo entries and advances page. page is
 * the only cursor, so it moves only after a reply has been parsed.
 */
package com.drataza.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drataza.R;
import com.drataza.adapter.AppointmentExpertsListAdapter;
import com.drataza.bean.ReserveBo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.cache.D7HttpClient;
import com.drataza.ui.TitleBarLayout;
import com.calberen.baselibrary.ui.DialogAlertUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentExpertsListActivity extends BaseActivity {
    private TitleBarLayout title;
    private ListView listView;
    private List<ReserveBo> mlist;
    private LinearLayout view;
    private AppointmentExpertsListAdapter adapter;
    /**
     * Next page to request, starting at 1; it is incremented only after a reply parses as an
     * array.
     */
    private int page=1;
    /**
     * Fixed page size. The scroll listener also uses it to skip loading while fewer than this many
     * rows exist.
     */
    private int pageSize=12;
    /**
     * Created on the main thread, so posted work runs on the UI thread after onCreate returns.
     */
    Handler mainHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        view = (LinearLayout) inflater.inflate(R.layout.activity_appointment_experts_list, null, false);
        setContentView(view);
        title = (TitleBarLayout) findViewById(R.id.appointment_experts_list_title_rl);
        listView = (ListView) findViewById(R.id.appointment_experts_list_listview);
        mlist = new ArrayList<ReserveBo>();
        // mlist is handed to the adapter; loadListView adds to it and then calls
        // notifyDataSetChanged.
        adapter = new AppointmentExpertsListAdapter(this, mlist,view);
        listView.setAdapter(adapter);

        //滚动加载
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(mlist.size()<pageSize) return;//未满一页不允许加载
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (listView.getLastVisiblePosition() == mlist.size()-1) {
                        try {
                            loadListView();
                        } catch (JSONException e) {
                            DialogAlertUtil.showToast(AppointmentExpertsListActivity.this, "对不起，加载失败!");
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }
        });

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    loadListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        title.setBackListener(this);
        title.setHomeListener(this);
    }

    public void loadListView() throws JSONException {
        RequestParams params = new RequestParams();
        JSONObject jsob = new JSONObject();
        int customerId= ((DrataZaApplication)getApplication()).getUserInfo().getId();
        jsob.put("customerId", customerId);
        jsob.put("pageNum", page);
        jsob.put("pageSize", pageSize);
        params.put("data", jsob.toString());
        // Captured so the reply can be checked against page. If two scroll stops both request page
        // 2, the first reply bumps page to 3 and the second reply is dropped rather than adding
        // the same rows twice.
        final int pageNum = page;
        D7HttpClient.post(this,view, Cache.GET_RESERVE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if(pageNum!=page) return;//这一页已由先到的回复加载
                String code = response.optString("code");
                if("200".equals(code)){
                    // Page 1 replaces the list; later pages append to it.
                    if(page==1) mlist.clear();
                    String jsondata = response.optString("jsondata");
                    if(jsondata.startsWith("[")){
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Gson is given StateAdapter so it can read ReserveBo.State values.
                        Gson gson = gsonBuilder.registerTypeAdapter(ReserveBo.State.class, new ReserveBo.StateAdapter()).create();
                        List<ReserveBo> json = gson.fromJson(jsondata, new TypeToken<List<ReserveBo>>(){}.getType());
                        for(ReserveBo redo:json){
                            mlist.add(redo);
                        }
                        if(json.size()>0){
                            adapter.notifyDataSetChanged();
                        }
                        // Advances even for an empty array. A non-array or non-200 reply leaves
                        // page unchanged, so the same page is requested again on the next load.
                        page++;
                    }else{
                        DialogAlertUtil.showToast(AppointmentExpertsListActivity.this, "亲，对不起，解析数据出错！");
                    }
                }else{
                    DialogAlertUtil.showToast(AppointmentExpertsListActivity.this, "亲，对不起，解析数据出错！");
                }
            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse){
                DialogAlertUtil.showToast(AppointmentExpertsListActivity.this,"服务未响应！");
            }
        });
    }
}
