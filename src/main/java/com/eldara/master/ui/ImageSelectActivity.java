/*
 * Shows a grid of image paths returned by ImageScanner.scan through ImageSelectAdapter. Selection
 * is kept in the adapter's static selectionMap, and onItemSelected keeps at most one entry true.
 * Submit is visible only while an image is selected, and it returns the last tapped path as the
 * "imagePath" extra with result code 2.
 */
package com.eldara.master.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.eldara.master.R;
import com.eldara.master.adapter.ImageSelectAdapter;
import com.eldara.master.image.ImageScanner;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends Activity implements OnClickListener {

	private LinearLayout backButton, submitButton;
	private GridView gridView;
	private ImageSelectAdapter adapter;
	private String selectedPath;
	private List<String> imagePaths = new ArrayList<String>();
	
	private ImageScanner imageScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		backButton = (LinearLayout) findViewById(R.id.ll_back);
		backButton.setOnClickListener(this);
		submitButton = (LinearLayout) findViewById(R.id.ll_submit);
		submitButton.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.gv_img);
		imageScanner = new ImageScanner(this);
		imagePaths = imageScanner.scan();
		adapter = new ImageSelectAdapter(this, imagePaths);
		gridView.setAdapter(adapter);
	}
	
	public void onItemSelected(int index){
		// The path is recorded even when the tap deselects it, but submit is hidden then.
		selectedPath = imagePaths.get(index);
		// ImageSelectAdapter.selectionMap is static and must already hold an entry for this index.
		// Tapping a selected image deselects it and hides submit.
		if(!ImageSelectAdapter.selectionMap.get(index)){
			submitButton.setVisibility(View.VISIBLE);
			ImageSelectAdapter.selectionMap.put(index, true);
		}else {
			submitButton.setVisibility(View.GONE);
			ImageSelectAdapter.selectionMap.put(index, false);
		}
		// Clears every other index; for example, with index 2 selected, tapping 5 sets 5 to true
		// and 2 to false.
		for (int i = 0;i < imagePaths.size();i++) {
			if(i != index){
				ImageSelectAdapter.selectionMap.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_submit:
			// Disabled at once so a second tap cannot send another result; the launching intent is
			// reused as the result.
			submitButton.setEnabled(false);
			Intent intent = getIntent();
			intent.putExtra("imagePath", selectedPath);
			setResult(2, intent);
			finish();
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}

}
