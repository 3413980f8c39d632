/*
 * Builds row maps for a scheme list. createJson serialises a SaveAnswersVo holding the user's id
 * and type 4. getListItems parses that string as a GetSchemeListVo and turns each SchemeListVo
 * into a map of image, date and name. onCreate stores the rows in the static listItems.
 */
package com.drataza.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.drataza.R;
import com.drataza.adapter.ListViewAdapterUnread;
import com.drataza.bean.GetSchemeListVo;
import com.drataza.bean.SaveAnswersVo;
import com.drataza.bean.SchemeListVo;
import com.drataza.cache.Cache;
import com.drataza.cache.DrataZaApplication;
import com.drataza.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HistoryIntent extends BaseActivity {

	// ------存放数据：
	private ListView listView;// 放置控件的类
	/**
	 * Each loop pass overwrites the same "schemeId" and "Item" keys, so after loading it holds the
	 * last scheme's id and its zero-based index.
	 */
	Map<String, Object> mapId = new HashMap<String, Object>();
	private ListViewAdapterUnread listViewAdapterUnread;
	static Integer[] imgeIDs = { R.drawable.unread, R.drawable.isread };
	static List<Map<String, Object>> listItems;
	private String url = Cache.getAnswersListURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histroyintent);
		listView = (ListView) findViewById(R.id.unreadlistView);
		
		try {
			listItems = getListItems();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private List<Map<String, Object>> getListItems() throws Exception {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		String strGetResult = null;
		try {
			strGetResult = createJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null or empty string leaves the result empty. A JSONException from createJson is
		// caught above; other exceptions reach the catch in onCreate.
		if (strGetResult != null && strGetResult.length() > 0) {
			GetSchemeListVo mList = GsonUtil.json2T(strGetResult,
					GetSchemeListVo.class);
			int nItem = 0;
			for (SchemeListVo slv : mList.getSchemeListVoList()) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Every row gets imgeIDs[0].
				map.put("Image", imgeIDs[0]);
				map.put("CreateDate", slv.getCreatDate());
				map.put("SchemeName", slv.getSchemeName());
				listItems.add(map);
				mapId.put("schemeId", slv.getSchemeId());
				mapId.put("Item", nItem);
				nItem++;
			}
		}
		return listItems;
	}

	public String createJson() throws Exception {
		SaveAnswersVo svo = new SaveAnswersVo();
		svo.setCustId(((DrataZaApplication) getApplication()).getUserInfo()
				.getId());
		svo.setTypeId(4l);
		String json = GsonUtil.t2Json2(svo);
		// The JSON is also printed to standard output before it is returned.
		System.out.println(json);
		return json;
	}

}
