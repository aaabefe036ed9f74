/*
 * Shows the user's own installed apps that a remote service knows alternatives for, in a grid
 * ordered by how many alternatives each has. After onCreate, a delayed task first scans installed
 * packages into mapList and appNameList, then loadinfo posts the names and merges the answer with
 * the local entries into mapList1, which MyAdapter1 draws. The total package count is kept in
 * shared preferences, and onResume compares it with the current one to decide whether to scan and
 * request again. Tapping a cell passes that app's local and server data to ReplaceListActivity.
 */
package com.example.replace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SameAppListActivity extends Activity{
    private PackageManager packageManager;
    /**
     * One map per installed non-system app, in scan order; the server's app index is a position in
     * this list.
     */
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    /**
     * The grid's data: mapList entries joined with the server's results, rebuilt on each
     * successful response.
     */
    private  List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
    private Map<String, Object> map,map3;
    /**
     * This field is separate from the local counter declared inside scanlocal.
     */
    private int num=0;
    private GridView gridview;
    private MyAdapter1 myAd1;
    private  int appcount;
    private TextView appTitle;
    /**
     * The request body; scanlocal appends to it and to mapList together, so position n names the
     * app at mapList position n.
     */
    private JSONArray appNameList=new JSONArray();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sameapplist);
        myAd1=new MyAdapter1();
        Intent intent=this.getIntent();
        Bundle bundle=intent.getExtras();
        // The starting intent must carry "appcount"; this number fills the title only until a
        // server response replaces it.
        appcount=bundle.getInt("appcount");
        //返回箭头
        ImageButton goback=(ImageButton)findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //设置按钮
        ImageButton setBtn=(ImageButton)findViewById(R.id.setbtn);
        setBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(SameAppListActivity.this,Set.class);
                startActivity(intent);
            }
        });
        appTitle=(TextView)findViewById(R.id.appTitle);
        appTitle.setText("靠谱应用"+appcount+"款");
        gridview=(GridView)findViewById(R.id.gridview);


        //延迟执行
        final Handler handler = new Handler();
        // The runnable runs on this thread's looper 100 ms later, after onCreate has returned;
        // scanlocal must come first because loadinfo sends the names it collects.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //加载本地APP
                scanlocal();
                //从服务器获取数据
                loadinfo();
            }
        }, 100);



    }

    /**
     * Rebuilds mapList and appNameList from scratch on each call, so rescans from onResume do not
     * add duplicates.
     */
    public void scanlocal(){
        //获取包管理器
        packageManager=getPackageManager();
        //获取所有应用软件
        List<PackageInfo> packageInfoList=packageManager.getInstalledPackages(0);
        mapList.clear();
        appNameList.clear();
        Integer num=0;
        for(int i=0;i<packageInfoList.size();i++){
            PackageInfo pak=packageInfoList.get(i);
            // Keeps only packages without FLAG_SYSTEM; a device with 120 packages of which 90 are
            // system apps yields 30 entries.
            if((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM)==0){
                map=new HashMap<String, Object>();
                // Plain and non-breaking spaces are removed, so "My App" becomes "MyApp"; the name
                // sent to the server is cleaned the same way.
                map.put("title", pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ","").replaceAll("\u00a0",""));
                map.put("packname", pak.packageName.toString());
                map.put("image", packageManager.getApplicationIcon(pak.applicationInfo));
                // localid is i, the position in the full package list including system apps, so it
                // can differ from the mapList position: if packages 0 and 1 are system apps, the
                // first kept app has localid 2 but sits at index 0.
                map.put("localid", i);
                appNameList.add(pak.applicationInfo.loadLabel(getPackageManager()).toString().replaceAll(" ","").replaceAll("\u00a0",""));
                mapList.add(map);
                num++;
            }
        }
        // Saves the total package count, system apps included, which onResume compares against.
        setLocalAppCount(packageInfoList.size());
    }
    //从服务器获取数据
    public void loadinfo(){
        // The request body is appNameList, so it must already be filled by scanlocal.
        RequestData GetReplaceAppList=new RequestData(appNameList,"ReplacePhoneReplaceService/GetReplaceAppList",2);
        EncryptJsonObjectRequest mJsonObjectRequest1=new EncryptJsonObjectRequest("http://android.example:3213/RequestAjax.ashx", GetReplaceAppList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //数据转化
                        ReplaceAppListItem sc= JSON.parseObject(response, ReplaceAppListItem.class);
                        // A null data block is treated as failure: the server's message is shown
                        // and the grid keeps its previous rows.
                        if(sc.getData()==null){
                            Toast.makeText(SameAppListActivity.this, sc.getErrorMessage()+"获取数据失败！请稍后刷新重试！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Cleared first so a repeated load replaces rows instead of appending to
                        // them.
                        mapList1.clear();
                        // Two passes put apps with alternatives before apps with none; counts [0,
                        // 3, 0, 1] give rows 3, 1, 0, 0. A negative count matches neither pass and
                        // is dropped.
                        for(int i=0;i<sc.getData().getReplaceAppList().size();i++){
                            if(sc.getData().getReplaceAppList().get(i).getDstAppCount()>0){
                                int index =  sc.getData().getReplaceAppList().get(i).getSrcApp().getAppIndex();
                                // appIndex refers to the order of the names sent, so it indexes
                                // mapList; out-of-range values are skipped rather than throwing.
                                if(index<0||index>=mapList.size()){
                                    continue;
                                }
                                map3=new HashMap<String, Object>();
                                //服务器数据和本地数据进行拼装
                                 map3.put("image", mapList.get(index).get("image"));
                                 map3.put("localid",mapList.get(index).get("localid"));
                                 map3.put("title", mapList.get(index).get("title"));
                                 map3.put("packname",  mapList.get(index).get("packname"));
                                 // The alternatives count, shown in the cell's label by
                                 // MyAdapter1.
                                 map3.put("tagName", sc.getData().getReplaceAppList().get(i).getDstAppCount());
                                 map3.put("tagImg","");
                                 map3.put("appId",sc.getData().getReplaceAppList().get(i).getSrcApp().getAppId());
                                 map3.put("showtip","no");
                                // Every row gets group 2, which the click handler forwards to the
                                // next screen.
                                map3.put("AppGroupId",2);
                                mapList1.add(map3);
                            }
                        }
                        for(int i=0;i<sc.getData().getReplaceAppList().size();i++){
                            if(sc.getData().getReplaceAppList().get(i).getDstAppCount()==0){
                                int index =  sc.getData().getReplaceAppList().get(i).getSrcApp().getAppIndex();
                                if(index<0||index>=mapList.size()){
                                    continue;
                                }
                                map3=new HashMap<String, Object>();
                                //服务器数据和本地数据进行拼装
                                map3.put("image", mapList.get(index).get("image"));
                                map3.put("localid",mapList.get(index).get("localid"));
                                map3.put("title", mapList.get(index).get("title"));
                                map3.put("packname",  mapList.get(index).get("packname"));
                                map3.put("tagName", sc.getData().getReplaceAppList().get(i).getDstAppCount());
                                map3.put("tagImg","");
                                map3.put("appId",sc.getData().getReplaceAppList().get(i).getSrcApp().getAppId());
                                map3.put("showtip","no");
                                map3.put("AppGroupId",2);
                                mapList1.add(map3);
                            }
                        }
                        // Setting the adapter again after each rebuild makes the grid redraw from
                        // the new mapList1.
                        gridview.setAdapter(myAd1);
                        Toast.makeText(SameAppListActivity.this, "加載成功", Toast.LENGTH_SHORT).show();
                        // Counts every server entry, including skipped and negative ones, so it
                        // can exceed the number of grid cells.
                        appTitle.setText("靠谱应用"+sc.getData().getReplaceAppList().size()+"款");
                        final ShimmerTextView tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
                        Shimmer shimmer = new Shimmer();
                        // One shimmer pass over the title text: 1000 ms long, starting after 300
                        // ms, left to right.
                        shimmer.setRepeatCount(0)
                                .setDuration(1000)
                                .setStartDelay(300)
                                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
                        shimmer.start(tv);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast msg=Toast.makeText(SameAppListActivity.this, "网络不给力", Toast.LENGTH_SHORT);
                msg.show();
            }
        }
        );
        // Only queues the request; the listeners above run later, so the click handler below is
        // attached before any cells exist.
        ZyccstApplication.getRequestQueue().add(mJsonObjectRequest1);
        //给gridview绑定事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent=new Intent(SameAppListActivity.this,ReplaceListActivity.class);
                Bundle bundle1=new Bundle();
                // Values come from the tapped row's map; the Integer casts need localid, appId and
                // AppGroupId to hold Integer values, and appId comes from the server object.
                bundle1.putInt("localid", (Integer) ((Map<String, Object>)  parent.getAdapter().getItem(position)).get("localid"));
                bundle1.putInt("appId", (Integer) ((Map<String, Object>)  parent.getAdapter().getItem(position)).get("appId"));
                bundle1.putString("title", ((Map<String, Object>) parent.getAdapter().getItem(position)).get("title").toString());
                bundle1.putString("packname", ((Map<String, Object>) parent.getAdapter().getItem(position)).get("packname").toString());
                // Rows built in loadinfo never set "Editor", so they always take the placeholder
                // branch.
                if(((Map<String, Object>) parent.getAdapter().getItem(position)).get("Editor")==null){
                    bundle1.putString("Editor","暂无");
                }else{
                    bundle1.putString("Editor",((Map<String, Object>) parent.getAdapter().getItem(position)).get("Editor").toString());
                }
                bundle1.putString("activityTitle","参考应用");
                bundle1.putInt("AppGroupId",(Integer)((Map<String, Object>) parent.getAdapter().getItem(position)).get("AppGroupId"));
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });
    }


    /**
     * Detects installs or removals made while the screen was away by comparing package counts.
     */
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); // 页面统计Resume
        //获取包管理器
        PackageManager packageManager1=getPackageManager();
        //获取所有应用软件
        List<PackageInfo> packageInfoList1=packageManager1.getInstalledPackages(0);
        SharedPreferences pre= getSharedPreferences("SP", Context.MODE_PRIVATE);
        // -1 means no count was ever saved, so no refresh. Otherwise any change in the total
        // triggers one; installing one app and removing another leaves the count equal and nothing
        // is reloaded.
        int  localappcount= pre.getInt("localappcount_same", -1);
        if(localappcount>=0&&localappcount!=packageInfoList1.size()){
            Toast msg=Toast.makeText(SameAppListActivity.this, "本地数据发生变化,正在刷新", Toast.LENGTH_SHORT);
            msg.show();
            scanlocal();
            loadinfo();
            // scanlocal has already stored this same count; the write repeats it.
            setLocalAppCount(packageInfoList1.size());
        }
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this); // 页面统计Pause
    }
    //保存手机数据
    public void setLocalAppCount(int num){
        //保存preferences
        // 实例化SharedPreferences对象（参数1：存储文件名称，参数2：模式:私有，代表只有当前包名可用）
        SharedPreferences  sp  =   getSharedPreferences("SP",  Context.MODE_PRIVATE);
        // 实例化SharedPreferences对象的编辑器对象
        SharedPreferences.Editor  editor  =  sp.edit();
        // 用editor对象中提供的put方法保存数据
        editor.putInt("localappcount_same",   num);
        // 提交数据保存（必须）
        editor.commit();
    }
    //自定义适配器
    class MyAdapter1 extends BaseAdapter{
        /**
         * Each method reads mapList1, so the grid shows whatever loadinfo last built.
         */
        public int getCount() {
            int count = 0;
            count=mapList1.size();
            return count;
        }

        public Object getItem(int position) {
            return mapList1.get(position);
        }

        /**
         * Every id is 0; the click handler uses the position instead.
         */
        public long getItemId(int position) {
            return 0;
        }
        //如何将自定义布局的文件整合到主布局中
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the holder from their tag instead of inflating and looking up
            // the views again.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.sameapplist_data, null);
                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.tagName=(TextView)convertView.findViewById(R.id.tagName);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            Map<String, Object> m=mapList1.get(position);
            //同类 15 款
            String strs="同类 "+m.get("tagName").toString()+" 款";
            SpannableStringBuilder style=new SpannableStringBuilder(strs);
            // The count is colored starting at index 3, just after the two characters and the
            // space; for count 15 the text is "同类 15 款" and the span covers indexes 3–4, the
            // digits "15".
            style.setSpan(new ForegroundColorSpan(Color.rgb(22,111,212)),3,3+m.get("tagName").toString().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tagName.setText(style);
            // The icon Drawable loaded by scanlocal and copied into the row by loadinfo.
            holder.image.setImageDrawable((Drawable) m.get("image"));
            holder.title.setText(m.get("title").toString());
            return convertView;
        }

        /**
         * Only image, title and tagName are assigned in getView.
         */
        class ViewHolder{
            RelativeLayout hostRelative;
            ImageView image,tagImg,arrow,imageTitle;
            TextView title,info,txt3,titletxt,tagName;
        }
    }
}
