/*
 * Shows a dialog with an optional title over a list of strings and hands row taps to the caller's
 * listener. The constructor only stores the title, strings, context and listener. onCreate then
 * inflates the layout and binds the inner adapter, which reads the stored array and context each
 * time a row is drawn.
 */
package com.drataza.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drataza.R;
import com.calberen.baselibrary.util.DisplayUtil;

public class D7HListDialog extends Dialog {
    private Context context;
    private String title;
    private String[] contents;
    private AdapterView.OnItemClickListener onItemClickListener;

    public D7HListDialog(Context context, String title, String[] content, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.d7h_dialog);
        this.title = title;
        this.contents = content;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d7h_list_dialog_base);
        // Back presses and outside taps do not close the dialog, so closing it is left to code
        // that calls dismiss.
        setCancelable(false);

        // A null or empty title leaves whatever text the layout's title view already has.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.d7h_list_dialog_title_text)).setText(title);
        }

        ListAdapter listAdapter = new ListAdapter();
        ListView listv_content = (ListView) findViewById(R.id.d7h_list_dialog_listv_content);
        listv_content.setAdapter(listAdapter);
        // The listener's position and id both equal the index into contents, because getItemId
        // returns the position.
        listv_content.setOnItemClickListener(onItemClickListener);
    }


    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contents.length;
        }

        @Override
        public Object getItem(int position) {
            return contents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh TextView is built on every call and convertView is ignored. Padding is 5dp
            // left, 10dp top and bottom, and 0 right, each converted to pixels.
            TextView textView = new TextView(context);
            textView.setPadding(DisplayUtil.getInstance(context).dipTopx(5), DisplayUtil.getInstance(context).dipTopx(10), 0, DisplayUtil.getInstance(context).dipTopx(10));
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setText(contents[position]);
            return textView;
        }
    }
}
