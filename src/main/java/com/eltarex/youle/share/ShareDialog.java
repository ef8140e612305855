/*
 * Bottom sheet that shows a grid of share targets, each an icon with a label, plus a dismiss
 * button; the owner receives taps through setOnShareItemClickListener. The whole view is built in
 * the constructor, so the grid exists before any listener can be set.
 */
package com.eltarex.youle.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.eltarex.youle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

	private List<HashMap<String,Object>> shareItems;
	/**
	 * Paired by index with shareItemIcons. The labels are also the values ShareManager compares
	 * against when a cell is tapped, so renaming one here breaks that match.
	 */
	String[] shareItemTexts={"微信","朋友圈","QQ","QQ空间","复制链接","收藏","举报"};
	private GridView gridView;
	private int[] shareItemIcons={R.drawable.share_wechat_selector,R.drawable.share_wechatmoments_selector,R.drawable.share_qq_selector,R.drawable.share_qzone_selector,R.drawable.share_copyurl_selector,R.drawable.share_collect_selector,R.drawable.share_report_selector};

	public ShareDialog(Context context) {
		this(context, R.style.dialog_bottom);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);

		setupView(context);
	}

	/**
	 * Builds one map per label for SimpleAdapter. The two keys must match the from-array in
	 * setupView, and an icon array shorter than the label array would throw here.
	 */
	private void initShareItems(){
		shareItems=new ArrayList<>();
		for (int i = 0; i < shareItemTexts.length; i++) {
			HashMap<String, Object> iconAndTextMap = new HashMap<>();
			iconAndTextMap.put("shareitem_icon",shareItemIcons[i]);
			iconAndTextMap.put("shareitem_text",shareItemTexts[i]);
			shareItems.add(iconAndTextMap);
		}
	}

	private void setupView(Context context){
		initShareItems();
		View view = getLayoutInflater().inflate(R.layout.dialog_share_content,null);
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		SimpleAdapter simpleAdapter = new SimpleAdapter(context,shareItems,R.layout.item_dialog_share,new String[]{"shareitem_icon","shareitem_text"},
				new int[]{R.id.iv_icon,R.id.tv_from});
		gridView = (GridView) view.findViewById(R.id.gv_share);
		gridView.setAdapter(simpleAdapter);
		view.findViewById(R.id.btn_dimiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.dismiss();
			}
		});
		setContentView(view);
	}

	/**
	 * The position in the callback indexes shareItems, and getItemAtPosition returns that cell's
	 * icon-and-label map.
	 */
	public void setOnShareItemClickListener(AdapterView.OnItemClickListener onShareItemClickListener){
		gridView.setOnItemClickListener(onShareItemClickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors the window to the bottom and sets its width to the full display width in pixels.
		getWindow().setGravity(Gravity.BOTTOM);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = display.getWidth();
		getWindow().setAttributes(layoutParams);
	}

}
