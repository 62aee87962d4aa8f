// Stand-in for the multi-image-selector MultiImageSelectorFragment: a plain list of the
// media store's images under a camera row; taps report to the host's Callback.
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

/**
 * Lists the media store's images by file name in a plain ListView, with a check box per row in
 * multi mode, where the library shows a grid of thumbnails with a folder chooser.
 */
public class MultiImageSelectorFragment extends Fragment {
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	/** Host callback: single image chosen, image selected, image unselected, camera shot. */
	public interface Callback {
		void onSingleImageSelected(String path);

		void onImageSelected(String path);

		void onImageUnselected(String path);

		void onCameraShot(File imageFile);
	}

	private static final int REQUEST_CAMERA = 100;
	private final List<String> paths = new ArrayList<String>();
	private ArrayList<String> selected;
	private File cameraFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int max = args.getInt(EXTRA_SELECT_COUNT);
		final boolean multi = args.getInt(EXTRA_SELECT_MODE) == MODE_MULTI;
		boolean camera = args.getBoolean(EXTRA_SHOW_CAMERA);
		ArrayList<String> given = args.getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
		selected = given == null ? new ArrayList<String>() : new ArrayList<String>(given);

		List<String> labels = new ArrayList<String>();
		if (camera) {
			paths.add(null);
			labels.add("拍照");
		}
		// The query runs synchronously on the main thread while the view is being made, where the
		// library loads its images through a LoaderManager.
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
				Callback host = (Callback) getActivity();
				if (path == null) {
					list.setItemChecked(position, false);
					if (multi && selected.size() >= max) {
						Toast.makeText(getActivity(), "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
					} else {
						openCamera();
					}
				} else if (!multi) {
					host.onSingleImageSelected(path);
				} else if (selected.contains(path)) {
					selected.remove(path);
					host.onImageUnselected(path);
				} else if (selected.size() >= max) {
					list.setItemChecked(position, false);
					Toast.makeText(getActivity(), "已经达到最高选择数量", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
					host.onImageSelected(path);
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
				((Callback) getActivity()).onCameraShot(cameraFile);
			} else if (cameraFile != null) {
				cameraFile.delete();
			}
		}
	}
}
