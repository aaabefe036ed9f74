/*
 * Shows a settings list of three fixed rows, each an icon and a title. The rows are built from two
 * parallel arrays into mapList1, which MyAdapter draws, and a tapped row's title picks which
 * activity starts. The back button closes the screen, and page statistics are reported on resume
 * and pause.
 */
package com.example.replace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Set extends Activity{

    private ImageButton goback;
    private ArrayList<Map<String, Object>> mapList1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        goback=(ImageButton)findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listview=(ListView)findViewById(R.id.setList);
        // The arrays are parallel: index i gives one row's icon and title, and the loop runs over
        // imageId, so title needs at least as many entries.
        int imageId[]={R.drawable.ico1,R.drawable.ico5,R.drawable.ico7};
        String title[]={"分享给好友","用户反馈","关于我们"};
        mapList1=new ArrayList<Map<String, Object>>();
        for(int i=0;i<imageId.length;i++){
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("image", imageId[i]);
            map.put("title", title[i]);
            mapList1.add(map);
        }
        MyAdapter myAd=new MyAdapter();
        listview.setAdapter(myAd);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The tapped row's title is shown as a toast and then picks the screen; a title
                // matching no branch opens nothing.
                String title=mapList1.get(position).get("title").toString();
                Toast.makeText(Set.this,title,Toast.LENGTH_SHORT).show();
                if(title=="分享给好友"){
                    Intent intent=new Intent(Set.this,ShareActivity.class);
                    startActivity(intent);
                }else if(title=="用户反馈"){
                    Intent intent=new Intent(Set.this,FeedBackActivity.class);
                    startActivity(intent);
                }else if(title=="关于我们"){
                    Intent intent=new Intent(Set.this,AboutUsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    protected void onResume() {
        super.onResume();
        // Statistics calls pair with onPause, so each visit is recorded as time between them.
        StatService.onResume(this); // 页面统计Resume
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this); // 页面统计Pause
    }
    //自定义适配器
    class MyAdapter extends BaseAdapter{
        /**
         * Each method reads mapList1, which holds the three rows built in onCreate.
         */
        public int getCount() {
            int count = 0;
            count=mapList1.size();
            return count;
        }

        public Object getItem(int position) {
            return mapList1.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }
        //如何将自定义布局的文件整合到主布局中
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder from their tag; only new rows are inflated.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.setdata, null);
                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.title=(TextView)convertView.findViewById(R.id.txt);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            Map<String, Object> m=mapList1.get(position);
            // The icon is stored as an Integer resource ID, unboxed here and resolved to a
            // Drawable on each bind.
            holder.image.setImageDrawable(getResources().getDrawable((int)m.get("image")));
            holder.title.setText(m.get("title").toString());
            return convertView;
        }

        class ViewHolder{
            ImageView image;
            TextView title;
        }

    }
}
