// Stand-in for the multi-image-selector MultiImageSelectorFragment (obfuscated): a plain list of the
// media store's images under a camera row; taps report to the host's a_3 callback.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class a_2 extends Fragment {
	/** Host callback: single image chosen, image selected, image unselected, camera shot. */
	public interface a_3 {
		void a(String path);

		void b(String path);

		void c(String path);

		void a(File imageFile);
	}

	private static final int REQUEST_CAMERA = 100;
	private final List<String> paths = new ArrayList<String>();
	private ArrayList<String> selected;
	private File cameraFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int max = args.getInt("max_select_count");
		final boolean multi = args.getInt("select_count_mode") == 1;
		boolean camera = args.getBoolean("show_camera");
		ArrayList<String> given = args.getStringArrayList("default_result");
		selected = given == null ? new ArrayList<String>() : new ArrayList<String>(given);

		List<String> labels = new ArrayList<String>();
		if (camera) {
			paths.add(null);
			labels.add("拍照");
		}
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
				labels.add(new File(cursor.getString(0)).getName());
			}
			cursor.close();
		}

		final ListView list = new ListView(getActivity());
		list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				multi ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, labels));
		for (int i = 0; i < paths.size(); i++) {
			list.setItemChecked(i, paths.get(i) != null && selected.contains(paths.get(i)));
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				a_3 host = (a_3) getActivity();
				if (path == null) {
					list.setItemChecked(position, false);
					if (multi && selected.size() >= max) {
						Toast.makeText(getActivity(), "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
					} else {
						openCamera();
					}
				} else if (!multi) {
					host.a(path);
				} else if (selected.contains(path)) {
					selected.remove(path);
					host.c(path);
				} else if (selected.size() >= max) {
					list.setItemChecked(position, false);
					Toast.makeText(getActivity(), "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
					host.b(path);
				}
			}
		});
		return list;
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
			Toast.makeText(getActivity(), "没有系统相机", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				((a_3) getActivity()).a(cameraFile);
			} else if (cameraFile != null) {
				cameraFile.delete();
			}
		}
	}
}
